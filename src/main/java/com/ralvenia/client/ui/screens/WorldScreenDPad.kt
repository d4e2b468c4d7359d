/*
 * Draws a directional pad at its default size. Each press sends a GameEvent.Move for that
 * direction to onEvent, and the centre button does nothing.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.ui.components.DPad

internal class WorldScreenDPad(
    private val onEvent: (GameEvent) -> Unit
) {
    @Composable
    fun invoke(modifier: Modifier) {
        DPad(
            { direction -> onEvent(GameEvent.Move(direction)) },
            modifier,
            onStop = {}
        )
    }
}
