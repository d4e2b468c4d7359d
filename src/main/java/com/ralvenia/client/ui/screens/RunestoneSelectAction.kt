/*
 * Binds the enabled flag, the close and select callbacks, a key (the server's runestone cooldown)
 * and two mutable states (the spell HUD state and its clock) into a function of one Element (null
 * for no guess), which passes them with the chosen element to handleRunestoneSelected.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.protocol.Element

class RunestoneSelectAction(
    private val enabled: Boolean,
    private val onClose: () -> Unit,
    private val key: Long,
    private val onSelect: (GameEvent) -> Unit,
    private val stateA: MutableState<SpellRuneHudState>,
    private val stateB: MutableState<Long>
) : (Element?) -> Unit {
    override fun invoke(element: Element?) {
        return handleRunestoneSelected(enabled, onClose, key, onSelect, stateA, stateB, element)
    }
}
