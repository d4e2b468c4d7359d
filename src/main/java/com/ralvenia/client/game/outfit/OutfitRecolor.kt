/*
 * Recolors an outfit frame into a new buffer. It reads each pixel's region from the mask's red
 * channel, picks the chosen dye index for that region, and scales the palette color by the pixel's
 * luma.
 */
package com.ralvenia.client.game.outfit

import com.ralvenia.client.ui.components.character.OutfitColorIndices
import kotlin.math.roundToInt

/**
 * Applies the player's outfit dyes: a pixel's region (mask red value 50/100/150/200) maps to
 * one dye slot, the palette resolves slot → color, and the pixel's brightness is mapped onto
 * that color.
 */
object OutfitRecolor {
    /**
     * [pixels]/[mask] are one equal-size ARGB frame and its region mask.
     * [palette] holds one ARGB color per dye slot where [OutfitColorIndices] values index
     * it. Pixels outside the four regions pass through unchanged; the alpha of recolored
     * pixels is kept. Luma uses the 299/587/114 coefficients.
     */
    fun apply(
        pixels: IntArray,
        mask: IntArray,
        colors: OutfitColorIndices,
        palette: List<Int>,
    ): IntArray {
        require(pixels.size == mask.size)
        val out = pixels.copyOf()
        for (i in pixels.indices) {
            // Only the mask's red byte is read; its alpha, green and blue bytes are ignored.
            val region = (mask[i] ushr 16) and 0xFF
            val slot = when (region) {
                50 -> colors.head
                100 -> colors.body
                150 -> colors.legs
                200 -> colors.feet
                else -> continue
            }
            // A dye index outside the palette leaves the pixel unchanged.
            if (slot !in palette.indices) continue
            val p = pixels[i]
            val c = palette[slot]
            val luma = (
                ((p ushr 16) and 0xFF) * 299 +
                    ((p ushr 8) and 0xFF) * 587 +
                    (p and 0xFF) * 114
                ) / 1_000.0
            // Luma 128 reproduces the palette color; for example, channel 200 at luma 64 gives
            // 100, and brighter results are clamped at 255.
            fun tint(shift: Int): Int =
                ((((c ushr shift) and 0xFF) * luma) / 128.0).roundToInt().coerceIn(0, 255)
            // Keeps the original alpha byte and replaces only RGB.
            out[i] = (p and 0xFFFFFF.inv()) or
                (tint(16) shl 16) or (tint(8) shl 8) or tint(0)
        }
        return out
    }
}
