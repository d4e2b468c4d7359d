package com.ralvenia.client.ui.components.hud

/**
 * View model of the primary HUD card.
 */
data class HudPrimaryDecision(
    val kind: HudPrimaryKind,
    val label: String,
    val enabled: Boolean = true,
    val danger: Boolean = false,
    /** Optional reference text shown alongside [label]. */
    val reference: String? = null,
)
