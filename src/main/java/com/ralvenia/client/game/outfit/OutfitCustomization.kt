package com.ralvenia.client.game.outfit

import com.ralvenia.client.ui.components.character.OutfitColorIndices

/**
 * The player's outfit choice: which outfit look, which dyes and which addon state.
 */
data class OutfitCustomization(
    val outfitId: String? = null,
    val colors: OutfitColorIndices? = null,
    val addons: OutfitAddonState = OutfitAddonState.BASE,
)
