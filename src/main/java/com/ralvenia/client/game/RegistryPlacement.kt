/*
 * Places an asset at x, y; visibility and tile size default to null.
 */
package com.ralvenia.client.game

data class RegistryPlacement(
    val id: String,
    val assetId: String,
    val x: Int,
    val y: Int,
    val visibility: String? = null,
    val widthTiles: Int? = null,
    val heightTiles: Int? = null
)
