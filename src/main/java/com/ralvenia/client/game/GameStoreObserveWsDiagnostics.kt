/*
 * Copies each WebSocket diagnostics snapshot into ui.connectionDiagnostics: last close code and
 * reason, reconnect attempts and backoff timing.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.WsDiagnostics
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class GameStoreObserveWsDiagnostics(
	private val store: GameStore,
) : FlowCollector<WsDiagnostics> {
	override suspend fun emit(value: WsDiagnostics) {
		// All five fields are rebuilt from one snapshot, never merged with older values.
		store._state.update { s ->
			s.copy(
				ui = s.ui.copy(
					connectionDiagnostics = ConnectionDiagnostics(
						lastCloseCode = value.lastCloseCode,
						lastCloseReason = value.lastCloseReason,
						reconnectAttempts = value.reconnectAttempts,
						nextBackoffMs = value.nextBackoffMs,
						nextReconnectAtMs = value.nextReconnectAtMs
					)
				)
			)
		}
	}
}
