/*
 * Layers up to two addon frames onto a base frame: compose checks sizes, copies the base, then
 * runs blend for each layer whose bit is set, addon1 first so addon2 lands on top. blend
 * overwrites its destination pixel by pixel, using unpremultiplied alpha.
 */
package com.ralvenia.client.game.outfit

/**
 * Composites the outfit sprite layers with integer math only. Buffers are #ARGB ints:
 * base is always drawn, then addon1, then addon2, each enabled by its bit in the addon state.
 */
object OutfitAddonCompositor {

    /**
     * Standard "over" blend. An opaque layer replaces the pixel exactly, and a fully
     * transparent source pixel leaves the destination unchanged.
     */
    private fun blend(dst: IntArray, src: IntArray?) {
        if (src == null) return

        for (i in dst.indices) {
            val s = src[i]
            val d = dst[i]
            val sa = s ushr 24
            val da = d ushr 24
            // Alpha is scaled by 255 here: sa=128 over da=255 gives 32640+32385=65025, which is
            // fully opaque.
            val outA = sa * 255 + (255 - sa) * da   // 0..65025
            // Both pixels are transparent; this also keeps channel from dividing by zero.
            if (outA == 0) { dst[i] = 0; continue }
            // Rounded division by 255.
            val rawAlpha = (outA + 127) / 255
            val a = rawAlpha shl 24
            fun channel(shift: Int): Int {
                // Takes the alpha-weighted average of both channels over outA, adding outA/2 for
                // rounding; at sa=255 the destination weight is zero, so the source value comes
                // out exact.
                return (((s ushr shift) and 0xff) * sa * 255 +
                    ((d ushr shift) and 0xff) * da * (255 - sa) + (outA / 2)) / outA
            }
            val r = channel(16)
            val g = channel(8)
            val b = channel(0)
            dst[i] = a or (r shl 16) or (g shl 8) or b
        }
    }

    /**
     * Compose one frame. [base] is the current character frame; [addon1]/[addon2] are the
     * addon layers (nullable when missing, which skips that layer). All buffers are
     * width*height #ARGB; the result is a new buffer.
     */
    fun compose(
        base: IntArray,
        addon1: IntArray?,
        addon2: IntArray?,
        state: OutfitAddonState,
        width: Int,
        height: Int,
    ): IntArray {
        require(width > 0 && height > 0 && base.size == width * height)
        require(addon1 == null || addon1.size == base.size)
        require(addon2 == null || addon2.size == base.size)
        val out = base.copyOf()
        if (state.bits and 0b01 != 0) blend(out, addon1)
        if (state.bits and 0b10 != 0) blend(out, addon2)
        return out
    }
}
