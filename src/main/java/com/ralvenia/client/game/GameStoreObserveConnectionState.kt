/*
 * Copies each emitted connection state into GameState.connection, replacing the previous value;
 * nothing else changes.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.ConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class GameStoreObserveConnectionState(
	private val store: GameStore,
) : FlowCollector<ConnectionState> {
	override suspend fun emit(value: ConnectionState) {
		store._state.update { it.copy(connection = value) }
	}
}
