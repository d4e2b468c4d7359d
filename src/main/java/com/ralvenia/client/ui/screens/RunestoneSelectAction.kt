/*
 * Binds the in-world flag, the close callback, the server's runestone cooldown, the event handler
 * and two mutable states (the spell HUD state and its clock) into a function of one Element (null
 * for no guess), which passes them with the chosen element to handleRunestoneSelected.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.protocol.Element

class RunestoneSelectAction(
    private val inWorld: Boolean,
    private val onClose: () -> Unit,
    private val serverCooldownUntilMs: Long,
    private val onEvent: (GameEvent) -> Unit,
    private val hudState: MutableState<SpellRuneHudState>,
    private val clockMs: MutableState<Long>
) : (Element?) -> Unit {
    override fun invoke(element: Element?) {
        handleRunestoneSelected(inWorld, onClose, serverCooldownUntilMs, onEvent, hudState, clockMs, element)
    }
}
