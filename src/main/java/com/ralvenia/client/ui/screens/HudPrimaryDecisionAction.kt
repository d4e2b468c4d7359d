/*
 * Wraps a HUD primary decision, the game state, a function and three mutable states into a
 * callable with no arguments, which passes them all to handleHudPrimaryDecision and returns its
 * result.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState

import com.ralvenia.client.game.GameState
import com.ralvenia.client.ui.components.hud.HudPrimaryDecision

class HudPrimaryDecisionAction(
    private val decision: HudPrimaryDecision,
    private val state: GameState,
    private val function: (Any?) -> Any?,
    private val stateA: MutableState<Any?>,
    private val stateB: MutableState<Any?>,
    private val stateC: MutableState<Any?>
) : () -> Any? {
    override fun invoke(): Any? {
        return handleHudPrimaryDecision(decision, state, function, stateA, stateB, stateC)
    }
}
