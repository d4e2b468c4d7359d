/*
 * Tries each offset from -3 upward and compares every cell of the fourth row with the third-row
 * cell in the same column, flipped left to right. Pixels shifted in from outside a cell count as
 * 0.
 */
package com.ralvenia.client.game.outfit

/**
 * Detects packed 4x4 sheets whose fourth row is a horizontally mirrored copy of the third row,
 * shifted by a small x offset.
 */
object WestMirror {
    /**
     * Returns the x offset in [-3, 3] at which the fourth row matches the mirrored third row,
     * or null if none matches or the sheet dimensions are invalid.
     * @param sheet packed pixels, length must equal [w] * [h].
     */
    fun westMirrorOffset(sheet: IntArray, w: Int, h: Int): Int? {
        // Both dimensions must split into four equal cells, or the cell-based indexing below would
        // misread the sheet.
        if (w <= 0 || h <= 0 || w % 4 != 0 || h % 4 != 0 || sheet.size != w * h) return null
        val segW = w / 4
        val segH = h / 4
        for (o in -3..3) {
            var match = true
            for (d in 0 until 4) {
                for (y in 0 until segH) {
                    val wy = segH * 2 + y
                    for (x in 0 until segW) {
                        // With segW 8 and o 1, x 3 gives src 2 and reads third-row column 5, while
                        // x 0 gives src -1 and requires a 0 pixel.
                        val src = x - o
                        val a =
                            if (src < 0 || src >= segW) {
                                0
                            } else {
                                sheet[wy * w + d * segW + segW - 1 - src]
                            }
                        val b = sheet[(segH * 3 + y) * w + d * segW + x]
                        if (a != b) {
                            match = false
                            break
                        }
                    }
                    if (!match) break
                }
                if (!match) break
            }
            // The lowest matching offset wins, so two all-zero rows return -3.
            if (match) return o
        }
        return null
    }
}
