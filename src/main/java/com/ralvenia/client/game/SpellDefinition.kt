/*
 * Declares the immutable record for one castable entry, including its optional rune item, aura
 * settings and preview-only flag.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Element

data class SpellDefinition(
    val id: String,
    val name: String,
    val shortLabel: String,
    val glyph: String,
    val element: Element,
    val cooldownMs: Long,
    val description: String,
    val runeItemType: String? = null,
    val auraKind: SpellAuraKind = SpellAuraKind.NONE,
    val auraDurationMs: Long = 0L,
    val previewOnly: Boolean = false,
)
