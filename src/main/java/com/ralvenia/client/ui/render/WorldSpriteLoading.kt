/*
 * The world's bitmaps, read from the app's assets once per process: the world asset registry
 * (world/asset_manifest.json: tiles, items, banners) and the character sheets
 * (characters/character_manifest.json: players, NPCs and creatures, their recolour masks and
 * add-ons). A missing or unreadable manifest leaves its part empty.
 */
package com.ralvenia.client.ui.render

import android.content.res.AssetManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.ralvenia.client.assets.AssetRegistry
import com.ralvenia.client.assets.AssetRegistryEntry
import com.ralvenia.client.assets.CharacterSheetEntry
import com.ralvenia.client.assets.CharacterSheetManifest
import com.ralvenia.client.assets.assetRegistry
import com.ralvenia.client.protocol.TileCode
import com.ralvenia.client.ui.theme.assetImage
import kotlinx.serialization.json.Json
import java.util.WeakHashMap

/** A tile's position on the map, in tiles; fractions place an actor mid-glide. */
data class TilePos(val x: Float, val y: Float)

/** One registry bitmap. */
class WorldSprite(val image: ImageBitmap, val entry: AssetRegistryEntry? = null)

/** A character sheet's bitmap and its layout. */
class CharacterSprite(val image: ImageBitmap, val metadata: CharacterSheetEntry)

/** A frame's rectangle on its sheet, in sheet pixels. */
data class SourceFrame(val x: Int, val y: Int, val width: Int, val height: Int)

/** The rectangle of [frame] on the sheet; a direction the sheet lacks uses the direction's row. */
fun resolveSourceFrame(metadata: CharacterSheetEntry, frame: CharacterFrame): SourceFrame {
    val listed = metadata.directionRows.indexOf(frame.direction.name.lowercase())
    val row = if (listed >= 0) listed else frame.direction.row
    val width = metadata.frame.w
    val height = metadata.frame.h
    val x = (frame.column * width).coerceIn(0, (metadata.sheet.w - width).coerceAtLeast(0))
    val y = (row * height).coerceIn(0, (metadata.sheet.h - height).coerceAtLeast(0))
    return SourceFrame(x, y, width, height)
}

internal val ManifestJson = Json { ignoreUnknownKeys = true }

private val spritesByAssets = WeakHashMap<AssetManager, WorldSprites>()

@Composable
fun rememberWorldSprites(): WorldSprites {
    val assets = LocalContext.current.assets
    return remember(assets) { worldSprites(assets) }
}

fun worldSprites(assets: AssetManager): WorldSprites = synchronized(spritesByAssets) {
    spritesByAssets.getOrPut(assets) {
        val registry = assetRegistry(assets)
        val sheets = runCatching {
            assets.open("characters/character_manifest.json").bufferedReader().use {
                ManifestJson.decodeFromString(CharacterSheetManifest.serializer(), it.readText())
            }.entries
        }.getOrDefault(emptyList())
        fun png(file: String) = assetImage(assets, "characters/$file")
        val loaded = sheets.mapNotNull { entry -> png(entry.file)?.let { CharacterSprite(it, entry) } }
        WorldSprites(
            tiles = TileCode.entries.mapNotNull { tile -> registry?.worldSprite("tile_${tile.name.lowercase()}")?.let { tile to it } }.toMap(),
            creatures = registry?.entries.orEmpty().filter { it.rendering?.layer == "creature" }
                .mapNotNull { entry -> registry?.worldSprite(entry.asset_id)?.let { entry.asset_id to it } }.toMap(),
            characters = loaded.filterNot { it.metadata.displayOnly }.associateBy { it.metadata.spriteId },
            visualCreatures = loaded.filter { it.metadata.displayOnly }.associateBy { it.metadata.spriteId },
            characterAddons = sheets.associate { entry -> entry.spriteId to entry.addons.mapNotNull { a -> png(a.file)?.let { a.slot to it } }.toMap() }
                .filterValues { it.isNotEmpty() },
            characterRecolorMasks = sheets.mapNotNull { entry -> entry.recolorMask?.let(::png)?.let { entry.spriteId to it } }.toMap(),
            characterAddonRecolorMasks = sheets.associate { entry -> entry.spriteId to entry.addons.mapNotNull { a -> png(a.recolorMask)?.let { a.slot to it } }.toMap() }
                .filterValues { it.isNotEmpty() },
        )
    }
}
