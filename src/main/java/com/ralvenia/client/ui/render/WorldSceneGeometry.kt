/*
 * Pure geometry helpers for the world view: tile pixel size from viewport, camera clamping to map
 * edges, depth sorting and render-pass choice.
 */
package com.ralvenia.client.ui.render

import kotlin.math.floor

fun gameplayTileSize(
    widthPx: Float,
    heightPx: Float,
    wide: Boolean = true,
): Float {
    require(widthPx.isFinite() && heightPx.isFinite() && widthPx > 0f && heightPx > 0f)
    val columnsWide = if (wide) 16f else 10f
    val rowsTall = if (wide) 11f else 7f
    // With 800x600 and wide, min(50, 54.5) floors to 50.
    return floor(minOf(widthPx / columnsWide, heightPx / rowsTall)).coerceAtLeast(1f)
}

fun boundedCameraCenter(player: Float, viewportTiles: Float, mapTiles: Int): Float {
    // When the viewport is wider than the map, centers on the middle tile: 10 tiles gives 4.5.
    if (viewportTiles >= mapTiles) return (mapTiles - 1) / 2f
    val half = viewportTiles / 2f
    return player.coerceIn(half - 0.5f, mapTiles - half - 0.5f)
}

fun worldObjectDepth(tileY: Float, anchorType: String): Float =
    tileY + when (anchorType) {
        "center" -> 0.5f
        "tile_top_left" -> 0f
        else -> 1f
    }

fun worldRenderPass(layer: String?, zPolicy: String?): WorldRenderPass =
    when {
        // The roof policy wins over any layer.
        zPolicy == "fixed_above_building" -> WorldRenderPass.ROOF
        layer == "terrain" || layer == "floor_overlay" -> WorldRenderPass.TERRAIN
        else -> WorldRenderPass.OBJECT
    }
