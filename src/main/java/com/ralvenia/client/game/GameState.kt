/*
 * Immutable snapshot of the whole client, with one field per area; every field has a default, and
 * the connection starts as Idle.
 */
package com.ralvenia.client.game

import com.ralvenia.client.progression.UnlockState

data class GameState(
    val connection: com.ralvenia.client.network.ConnectionState = com.ralvenia.client.network.ConnectionState.Idle,
    val session: SessionState = SessionState(),
    val world: WorldState = WorldState(),
    val inventory: InventoryState = InventoryState(),
    val progression: ProgressionState = ProgressionState(),
    val unlock: UnlockState = UnlockState.DEFAULT,
    val economy: EconomyState = EconomyState(),
    val gather: GatherState = GatherState(),
    val ui: UiState = UiState(),
) {
    companion object {
        /**
         * Shared starting value, equal to a freshly built GameState because every field is
         * defaulted.
         */
        val INITIAL = GameState()
    }
}
