/*
 * Copies each emitted unlock state into GameState.unlock, replacing the previous value, which
 * starts as UnlockState.DEFAULT.
 */
package com.ralvenia.client.game

import com.ralvenia.client.progression.UnlockState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class GameStoreObserveUnlockState(
	private val store: GameStore,
) : FlowCollector<UnlockState> {
	override suspend fun emit(value: UnlockState) {
		store._state.update { it.copy(unlock = value) }
	}
}
