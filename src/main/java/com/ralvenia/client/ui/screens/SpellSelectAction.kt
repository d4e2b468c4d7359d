/*
 * Binds the enabled flag, the close and cast callbacks, the game state and two mutable states into
 * a function of one SpellDefinition, which passes them with the chosen spell to
 * handleSpellSelected.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState

import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.SpellDefinition

class SpellSelectAction(
    private val enabled: Boolean,
    private val onClose: () -> Any?,
    private val state: GameState,
    private val onCast: (Any?) -> Any?,
    private val stateA: MutableState<Any?>,
    private val stateB: MutableState<Any?>
) : (SpellDefinition) -> Any? {
    override fun invoke(spell: SpellDefinition): Any? {
        return handleSpellSelected(enabled, onClose, state, onCast, stateA, stateB, spell)
    }
}
