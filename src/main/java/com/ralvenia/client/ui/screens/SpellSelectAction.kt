/*
 * Binds the in-world flag, the close callback, the game state, the event handler and two mutable
 * states (the spell HUD state and its clock) into a function of one SpellDefinition, which passes
 * them with the chosen spell to handleSpellSelected.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneHudState

class SpellSelectAction(
    private val inWorld: Boolean,
    private val onClose: () -> Unit,
    private val state: GameState,
    private val onEvent: (GameEvent) -> Unit,
    private val hudState: MutableState<SpellRuneHudState>,
    private val clockMs: MutableState<Long>
) : (SpellDefinition) -> Unit {
    override fun invoke(spell: SpellDefinition) {
        handleSpellSelected(inWorld, onClose, state, onEvent, hudState, clockMs, spell)
    }
}
