package com.ralvenia.client.ui.render

import androidx.compose.ui.graphics.ImageBitmap
import com.ralvenia.client.protocol.TileCode

/** Loaded bitmap sets used by the world renderers. */
class WorldSprites(
    val tiles: Map<TileCode, WorldSprite>,
    val creatures: Map<String, WorldSprite>,
    val characters: Map<String, CharacterSprite>,
    val visualCreatures: Map<String, CharacterSprite>,
    /** Addon bitmaps, keyed by string id and then by integer part key. */
    val characterAddons: Map<String, Map<Int, ImageBitmap>> = emptyMap(),
    /** Recolor masks for character bodies, keyed by string id. */
    val characterRecolorMasks: Map<String, ImageBitmap> = emptyMap(),
    /** Recolor masks for addons, keyed by string id and then by integer part key. */
    val characterAddonRecolorMasks: Map<String, Map<Int, ImageBitmap>> = emptyMap(),
)
