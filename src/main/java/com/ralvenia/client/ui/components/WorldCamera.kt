/*
 * Projects tile coordinates to screen pixels, placing the looked-at tile at the center point.
 */
package com.ralvenia.client.ui.components

import androidx.compose.ui.geometry.Offset
import com.ralvenia.client.ui.render.TilePos

/** Camera mapping tile positions to screen offsets. */
data class WorldCamera(
    val tile: Float,
    val lookX: Float,
    val lookY: Float,
    val centerX: Float,
    val centerY: Float,
    val width: Float,
    val visibleHeight: Float,
) {
    /**
     * For example, tile 32, lookX 10, centerX 400 and pos.x 12 give 400 + 2 × 32 = 464.
     */
    fun point(pos: TilePos): Offset = Offset(
        x = centerX + (pos.x - lookX) * tile,
        y = centerY + (pos.y - lookY) * tile,
    )
}
