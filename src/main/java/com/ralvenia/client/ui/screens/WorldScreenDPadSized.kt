/*
 * Draws the portrait directional pad, 8 dp between its cells. Each press sends a GameEvent.Move
 * for the pressed direction to onEvent, and the centre button does nothing.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.ui.components.DPad

internal class WorldScreenDPadSized(
    private val onEvent: (GameEvent) -> Unit
) {
    @Composable
    fun invoke(modifier: Modifier) {
        DPad(
            { direction -> onEvent(GameEvent.Move(direction)) },
            modifier,
            onStop = {},
            cellGap = 8.dp,
            portrait = true
        )
    }
}
