package com.ralvenia.client.ui.components.hotbar

import com.ralvenia.client.game.RuneSpell
import com.ralvenia.client.game.ServerInventoryItem

/** One row of the portrait's page-fan: a thing the player carries, wears, or knows. */
internal data class PortraitEntry(
    val key: String,
    val label: String,
    val glyph: String,
    val item: ServerInventoryItem? = null,
    val description: String,
    val spell: RuneSpell? = null,
    val count: Int? = null,
)

/**
 * What a screen reader says for the entry's cell: the label, then the item's name when it differs
 * and the entry is no spell (a worn piece under its slot title), the count in the pack and a
 * protected note.
 */
internal fun PortraitEntry.accessibilityLabel(): String =
    label + (item?.displayName?.takeIf { spell == null && it != label }?.let { ", $it" } ?: "") +
        (count?.let { ", $it in pack" } ?: "") + (if (item?.slot == "protected") ", protected" else "")
