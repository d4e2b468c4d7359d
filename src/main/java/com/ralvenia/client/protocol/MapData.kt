/*
 * Serializable map grid that stores tiles row by row and turns coordinates into tile codes.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

@Serializable
data class MapData(
    val name: String,
    val width: Int,
    val height: Int,
    val spawn: MapSpawn,
    val tiles: List<Int>,
    @Serializable(with = LenientLandmarksSerializer::class)
    val landmarks: Map<String, MapLandmark> = emptyMap(),
) {
    fun tileAt(x: Int, y: Int): TileCode {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            // Coordinates outside the grid read as walls, so callers need no bounds check.
            return TileCode.WALL
        }
        // Row-major index: on a width-10 map, (3, 2) reads tiles[23].
        return TileCode.fromCode(tiles[(y * width) + x])
    }
}
