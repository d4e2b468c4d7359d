/*
 * Builds character sprites for an outfit by looking up the base image and addon images in
 * WorldSprites, keeping only addon bits that exist for that base, and optionally recoloring each
 * layer through its own mask. The pixel arrays then go to OutfitAddonCompositor. The merged ARGB
 * array becomes a new bitmap carrying the base metadata, and it is stored in a map so repeated
 * requests return the same object. A plain base with no recolor bypasses both composition and
 * cache.
 */
package com.ralvenia.client.ui.render

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import com.ralvenia.client.game.outfit.OutfitAddonCompositor
import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.game.outfit.OutfitRecolor
import com.ralvenia.client.ui.components.character.OUTFIT_PALETTE_HEX
import com.ralvenia.client.ui.components.character.OutfitColorIndices

/**
 * Compõe sprite de personagem com addons aplicados (addons 1 e 2) e, opcionalmente,
 * recolorido pelas cores do personagem.
 *
 * Cache: por (spriteId, estado aplicado, cores).
 */
class OutfitSpriteComposer(private val sprites: WorldSprites) {

    /**
     * As a data class, its equality compares all three fields, so two requests share an entry only
     * when id, aligned state and effective colors all match.
     */
    private data class CacheKey(
        val spriteId: String,
        val state: OutfitAddonState,
        val colors: OutfitColorIndices?,
    )

    // LinkedHashMap em ordem de inserção.
    private val cache = LinkedHashMap<CacheKey, CharacterSprite>()

    /**
     * Slot tem addon para essa base?
     */
    fun hasAddon(spriteId: String, slot: Int): Boolean =
        sprites.characterAddons[spriteId]?.get(slot) != null

    /**
     * true se há máscara de recolor pra essa base.
     */
    fun hasRecolorMask(spriteId: String): Boolean = sprites.characterRecolorMasks[spriteId] != null

    /**
     * Resolve sprite composto para (spriteId, state), sem recolor.
     * Retorna null se spriteId não tem catálogo.
     */
    fun resolve(spriteId: String, state: OutfitAddonState): CharacterSprite? =
        resolve(spriteId, state, colors = null)

    /**
     * Resolve o sprite com os addons de [state] e, se [colors] não for null e houver
     * máscara de recolor (base ou addon), recolorido por [colors].
     * Sem addons aplicados e sem recolor, devolve o sprite base.
     */
    fun resolve(
        spriteId: String,
        state: OutfitAddonState,
        colors: OutfitColorIndices?,
    ): CharacterSprite? {
        // An unknown spriteId yields null before any cache lookup or allocation.
        val base = sprites.characters[spriteId] ?: return null
        val addonMap = sprites.characterAddons[spriteId] ?: emptyMap()

        // Só mantém os bits cujos addons existem para essa base.
        val applied = (if ((state.bits and 1) != 0 && addonMap[1] != null) 1 else 0) or
            (if ((state.bits and 2) != 0 && addonMap[2] != null) 2 else 0)
        // The masked value is turned back into a state through its string form, e.g. requested
        // bits 3 with only addon 2 present gives applied 2 and fromValue("2").
        val aligned = OutfitAddonState.fromValue(applied.toString())
        val recolorMask = if (colors != null) sprites.characterRecolorMasks[spriteId] else null
        // Máscaras de recolor por addon; só usadas com cores.
        val addonRecolorMasks = if (colors != null) sprites.characterAddonRecolorMasks[spriteId] else null
        val hasAddonRecolor = !addonRecolorMasks.isNullOrEmpty()
        // Colors are kept only when some mask exists, so colors with no masks map to the same key
        // as no colors and can reach the early base return.
        val effectiveColors = if (colors != null && (recolorMask != null || hasAddonRecolor)) colors else null
        // The untouched base is handed back directly and never enters the cache.
        if (aligned == OutfitAddonState.BASE && effectiveColors == null) return base
        val key = CacheKey(spriteId, aligned, effectiveColors)
        cache[key]?.let { return it }

        // All layers and masks are read at the base frame size.
        val frameW = base.image.width
        val frameH = base.image.height
        val baseSprite = recolorOrFallback(effectiveColors, frameW, frameH, base.image, recolorMask)
        val addon1 = if ((aligned.bits and 1) != 0) {
            addonMap[1]?.let { recolorOrFallback(effectiveColors, frameW, frameH, it, addonRecolorMasks?.get(1)) }
        } else null
        val addon2 = if ((aligned.bits and 2) != 0) {
            addonMap[2]?.let { recolorOrFallback(effectiveColors, frameW, frameH, it, addonRecolorMasks?.get(2)) }
        } else null

        val composed = OutfitAddonCompositor.compose(
            baseSprite,
            addon1,
            addon2,
            aligned,
            frameW,
            frameH,
        )

        // The stride equals frameW, so the composed array is laid out row by row with no padding.
        val bmp = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888)
        bmp.setPixels(composed, 0, frameW, 0, 0, frameW, frameH)
        val sprite = CharacterSprite(bmp.asImageBitmap(), base.metadata)
        // Entries are only ever added here, keyed by the aligned state rather than the requested
        // one.
        cache[key] = sprite
        return sprite
    }

    private fun recolorOrFallback(
        indices: OutfitColorIndices?,
        frameW: Int,
        frameH: Int,
        spriteImage: ImageBitmap,
        recolorMask: ImageBitmap?,
    ): IntArray =
        pixels(frameW, frameH, spriteImage).let {
            // A mask whose size differs from the frame is ignored, and the layer keeps its
            // original colors.
            if (indices != null && recolorMask != null &&
                recolorMask.width == frameW && recolorMask.height == frameH
            ) {
                OutfitRecolor.apply(it, pixels(frameW, frameH, recolorMask), indices, paletteArgb)
            } else {
                it
            }
        }

    /**
     * Copies the top-left frameW by frameH region into a fresh array on every call, so callers may
     * modify the result.
     */
    private fun pixels(frameW: Int, frameH: Int, image: ImageBitmap): IntArray {
        val out = IntArray(frameW * frameH)
        image.asAndroidBitmap().getPixels(out, 0, frameW, 0, 0, frameW, frameH)
        return out
    }

    // Paleta de outfit em ARGB int — lazy, calculada uma vez.
    private val paletteArgb: List<Int> by lazy { OUTFIT_PALETTE_HEX.map { it.toArgb() } }
}
