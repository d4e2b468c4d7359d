/*
 * Lists the kinds a HudPrimaryDecision can carry, so UI code can branch on what the primary card
 * presents.
 */
package com.ralvenia.client.ui.components.hud

/**
 * What the primary HUD card is currently presenting.
 */
enum class HudPrimaryKind {
    PICKUP,
    ATTACK,
    OPEN_CHAT,
    CHOOSE_OATH,
    GATHER,
    REFINE,
    DELIVER,
    FURNITURE_TAKE,
    ROUTE,
    WITNESS_BLOOM,
    TALK_ROOKGUARD_GUIDE,
    TALK_HERALD,
    TRAVELLING,
    INSPECT_WALLET,
    OPEN_MORE,
    BUSY,
}
