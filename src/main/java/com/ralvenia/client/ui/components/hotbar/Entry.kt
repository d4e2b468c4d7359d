/*
 * Pairs a key and a label with an optional inventory item, an optional rune spell and an optional
 * copy count that defaults to null.
 */
package com.ralvenia.client.ui.components.hotbar

import com.ralvenia.client.game.RuneSpell
import com.ralvenia.client.game.ServerInventoryItem

internal data class Entry(
    val key: String,
    val label: String,
    val item: ServerInventoryItem?,
    val spell: RuneSpell?,
    val copies: Int? = null,
)
