/*
 * Wraps a HUD primary decision, the game state, the event handler and the journal's three
 * holders (tab, portrait actions, action sheet) into a callable with no arguments, which passes
 * them all to handleHudPrimaryDecision.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudPrimaryDecision

class HudPrimaryDecisionAction(
    private val decision: HudPrimaryDecision,
    private val state: GameState,
    private val onEvent: (GameEvent) -> Unit,
    private val journalTab: MutableState<HudJournalTab>,
    private val showPortraitActions: MutableState<Boolean>,
    private val showHudActionSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        handleHudPrimaryDecision(decision, state, onEvent, journalTab, showPortraitActions, showHudActionSheet)
    }
}
