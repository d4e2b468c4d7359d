/*
 * Shows the quick-item hotbar only once the inventory is ready, passing its hotbar slots and the
 * tap and long-press handlers through to HudQuickItems.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ralvenia.client.game.GameState
import com.ralvenia.client.ui.components.hud.HudQuickItems

internal class WorldScreenHotbar(
    private val inventoryReady: Boolean,
    private val state: GameState,
    private val onHotbarTap: (Int) -> Unit,
    private val onHotbarLongPress: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, safeL: Int) {
        // Renders nothing before that, so no slot callback can fire early.
        if (inventoryReady) {
            HudQuickItems(state.inventory.hotbarSlots, safeL, onHotbarTap, onHotbarLongPress, modifier)
        }
    }
}
