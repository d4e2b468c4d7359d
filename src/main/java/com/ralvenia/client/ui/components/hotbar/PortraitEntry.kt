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
