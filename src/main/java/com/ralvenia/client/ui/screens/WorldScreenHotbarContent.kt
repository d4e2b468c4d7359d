/*
 * Shows the hotbar slots once the unlock stage reaches 2, turning taps into UseHotbarSlot events
 * and passing long presses to the supplied handler.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.ui.components.hud.HudQuickConsumable

internal class WorldScreenHotbarContent(
    private val state: GameState,
    private val onEvent: (GameEvent) -> Unit,
    private val onHotbarLongPress: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Below stage 2 nothing is composed, so the modifier goes unused.
        if (state.unlock.stage >= 2) {
            HudQuickConsumable(
                slots = state.inventory.hotbarSlots,
                onUse = { onEvent(GameEvent.UseHotbarSlot(it)) },
                onLongPress = onHotbarLongPress,
                modifier = modifier,
            )
        }
    }
}
