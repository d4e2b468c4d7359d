/*
 * Binds the enabled flag, the close and cast callbacks, the game state and two mutable states (the
 * spell HUD state and its clock) into a function of one SpellDefinition, which passes them with
 * the chosen spell to handleSpellSelected.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneHudState

class SpellSelectAction(
    private val enabled: Boolean,
    private val onClose: () -> Unit,
    private val state: GameState,
    private val onCast: (GameEvent) -> Unit,
    private val stateA: MutableState<SpellRuneHudState>,
    private val stateB: MutableState<Long>
) : (SpellDefinition) -> Unit {
    override fun invoke(spell: SpellDefinition) {
        return handleSpellSelected(enabled, onClose, state, onCast, stateA, stateB, spell)
    }
}
