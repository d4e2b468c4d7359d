/*
 * An item's icon from the world asset registry (by icon sprite, then by item type, then by sprite
 * id), or its rarity-coloured initial when the registry has none.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.assets.AssetRegistry
import com.ralvenia.client.assets.rememberAssetRegistry

/** The hotbar slot's look: the classic box, or the HUD's action ring (plain or danger). */
enum class HotbarChrome { CLASSIC, HUD_RING, HUD_RING_DANGER }

@Composable
fun ItemIcon(
    item: Item,
    size: Dp = 32.dp,
    registry: AssetRegistry? = rememberAssetRegistry(),
    testTag: String? = null,
    modifier: Modifier = Modifier,
) {
    val image = remember(registry, item.iconSpriteId, item.itemType, item.spriteId) {
        registry?.let { r ->
            (item.iconSpriteId?.let(r::worldSprite)
                ?: r.entryByItemType(item.itemType)?.let { r.worldSprite(it.asset_id) }
                ?: r.worldSprite(item.spriteId))?.image
        }
    }
    val sized = modifier.size(size).let { if (testTag != null) it.testTag(testTag) else it }
    if (image != null) {
        Canvas(sized) {
            drawImage(image, IntOffset.Zero, IntSize(image.width, image.height), IntOffset.Zero,
                IntSize(this.size.width.toInt(), this.size.height.toInt()), filterQuality = FilterQuality.None)
        }
    } else {
        Box(sized.background(Color(item.rarity.colorHex), RoundedCornerShape(4.dp)), contentAlignment = Alignment.Center) {
            Text(item.name.take(1).uppercase(), color = Color(0xFF101214), fontSize = 12.sp)
        }
    }
}
