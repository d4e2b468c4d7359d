/*
 * Shows the quick-item hotbar from the inventory's hotbar slots, the given number of them 8 dp
 * apart, but only once the inventory is ready. Tap and long-press callbacks get the slot index.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralvenia.client.game.GameState
import com.ralvenia.client.ui.components.hud.HudQuickItems

internal class WorldScreenHotbar(
    private val inventoryReady: Boolean,
    private val state: GameState,
    private val onHotbarTap: (Int) -> Unit,
    private val onHotbarLongPress: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, count: Int) {
        // While the inventory is not ready nothing is composed, so the hotbar takes no space and
        // cannot be tapped.
        if (inventoryReady) {
            HudQuickItems(
                state.inventory.hotbarSlots,
                count,
                onHotbarTap,
                onHotbarLongPress,
                modifier,
                8.dp
            )
        }
    }
}
