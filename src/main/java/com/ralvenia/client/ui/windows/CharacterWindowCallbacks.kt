/*
 * Groups the character window's action handlers into one value, and every handler defaults to a
 * no-op lambda so callers pass only the ones they need.
 */
package com.ralvenia.client.ui.windows

import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.ui.components.character.OutfitColorIndices

/**
 * Equality compares the lambda objects, so two instances built from separate lambda expressions
 * are unequal. Use copy to replace a single handler.
 */
data class CharacterWindowCallbacks(
    val back: () -> Unit = {},
    val character: (String) -> Unit = {},
    val newCharacter: () -> Unit = {},
    val enter: () -> Unit = {},
    val edit: () -> Unit = {},
    val name: (String) -> Unit = {},
    val outfit: (String) -> Unit = {},
    val create: () -> Unit = {},
    val save: () -> Unit = {},
    val retry: () -> Unit = {},
    val colors: (OutfitColorIndices) -> Unit = {},
    val resetColors: () -> Unit = {},
    val addons: (OutfitAddonState) -> Unit = {},
)
