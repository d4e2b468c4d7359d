/*
 * A character's look: the name rule, the outfit engine's description, the composited sprite
 * (outfit, dyes and add-ons through OutfitSpriteComposer) and the wardrobe that edits it.
 */
package com.ralvenia.client.ui.components.character

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.game.outfit.OutfitSyncStatus
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.PortraitFrame
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.render.OutfitSpriteComposer
import com.ralvenia.client.ui.render.rememberWorldSprites
import com.ralvenia.client.ui.windows.CharacterIdleImage

/** 3-20 characters, a letter first, then letters, digits, '-' or '_'. */
fun isValidCharacterName(name: String): Boolean = Regex("[A-Za-z][A-Za-z0-9_-]{2,19}").matches(name.trim())

/** Where the outfit looks come from, and the dyes a fresh outfit starts with. */
data class OutfitEngineMeta(val source: String, val defaultColors: OutfitColorIndices) {
    companion object {
        val FALLBACK = OutfitEngineMeta("bundled", OutfitColorIndices())
    }
}

/** The outfit's south idle frame with its dyes and add-ons applied. */
@Composable
fun CompositedCharacterSprite(
    outfitId: String,
    modifier: Modifier = Modifier,
    colors: OutfitColorIndices? = null,
    addons: OutfitAddonState = OutfitAddonState.BASE,
) {
    val sprites = rememberWorldSprites()
    val composer = remember(sprites) { OutfitSpriteComposer(sprites) }
    val sprite = OutfitIdentity.bundledSpriteId(outfitId)?.let { composer.resolve(it, addons, colors) }
    if (sprite != null) CharacterIdleImage(sprite, modifier.testTag("CompositedCharacterSprite")) else PortraitFrame(modifier)
}

/** The wardrobe: outfit tiles, a dye row per region, reset, the two add-ons and the sync state. */
@Composable
fun OutfitWardrobeContent(
    outfits: List<IdentityApi.Outfit>,
    selectedOutfitId: String?,
    colors: OutfitColorIndices?,
    addons: OutfitAddonState,
    onOutfit: (String) -> Unit,
    onColors: (OutfitColorIndices) -> Unit,
    onResetColors: () -> Unit,
    onAddons: (OutfitAddonState) -> Unit,
    outfitEngine: OutfitEngineMeta = OutfitEngineMeta.FALLBACK,
    syncStatus: OutfitSyncStatus = OutfitSyncStatus.IDLE,
    enabled: Boolean = true,
) {
    val dyes = colors ?: outfitEngine.defaultColors
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            outfits.forEach { outfit ->
                val chosen = outfit.outfitId == selectedOutfitId
                Column(Modifier.weight(1f).semantics { selected = chosen }.clickable(enabled = enabled) { onOutfit(outfit.outfitId) }) {
                    WindowFrame(
                        if (chosen) "list_row_selected" else "list_row",
                        Modifier.fillMaxWidth().height(96.dp),
                        content = WardrobeSpriteContent(outfit, chosen, colors, addons).content,
                    )
                    Text(outfit.name, color = if (chosen) windowGold else windowText, fontSize = 12.sp)
                }
            }
        }
        listOf("Head" to dyes.head, "Body" to dyes.body, "Legs" to dyes.legs, "Feet" to dyes.feet).forEach { (region, chosen) ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(region, Modifier.width(44.dp), color = windowText, fontSize = 12.sp)
                OUTFIT_PALETTE_HEX.forEachIndexed { index, color ->
                    Box(
                        Modifier.weight(1f, fill = false).size(20.dp).background(color)
                            .border(if (index == chosen) 2.dp else 1.dp, if (index == chosen) windowGold else Color(0x66000000))
                            .semantics { contentDescription = "$region dye $index"; selected = index == chosen }
                            .clickable(enabled = enabled) {
                                onColors(
                                    when (region) {
                                        "Head" -> dyes.copy(head = index)
                                        "Body" -> dyes.copy(body = index)
                                        "Legs" -> dyes.copy(legs = index)
                                        else -> dyes.copy(feet = index)
                                    },
                                )
                            },
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            PixelButton("Reset dyes", onResetColors, Modifier.weight(1f), enabled = enabled && colors != null, quiet = true)
            listOf(1 to "Add-on 1", 2 to "Add-on 2").forEach { (bit, label) ->
                val on = addons.bits and bit != 0
                PixelButton(
                    label,
                    { onAddons(OutfitAddonState.fromValue((addons.bits xor bit).toString())) },
                    Modifier.weight(1f),
                    enabled = enabled,
                    selected = on,
                )
            }
        }
        if (syncStatus != OutfitSyncStatus.IDLE) Text("Outfit: ${syncStatus.name.lowercase()}", color = windowText, fontSize = 12.sp)
    }
}
