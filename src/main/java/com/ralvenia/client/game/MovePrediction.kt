package com.ralvenia.client.game

import com.ralvenia.client.protocol.TileCode

/**
 * Client-side move prediction helpers.
 */
internal object MovePrediction {
    /**
     * Tiles whose cell the player may be predicted to step onto.
     */
    fun isPredictableTile(tile: TileCode): Boolean =
        tile == TileCode.GRASS ||
            tile == TileCode.STONE ||
            tile == TileCode.TUTORIAL_MOVE ||
            tile == TileCode.TUTORIAL_CHAT ||
            tile == TileCode.TUTORIAL_TEM
}
