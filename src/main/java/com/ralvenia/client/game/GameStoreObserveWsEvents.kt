/*
 * Routes WebSocket events to the store: connects and incoming messages trigger store handling,
 * while disconnects and errors are only logged.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.WsEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GameStoreObserveWsEvents(
	private val store: GameStore,
) : FlowCollector<WsEvent> {
	override suspend fun emit(value: WsEvent) {
		when (value) {
			is WsEvent.Connected -> {
				store.logDebug("sys", "connected")
				store.onConnected()
			}
			is WsEvent.MessageReceived -> {
				// Logged before handling, so the raw message appears even if handling fails.
				store.logReceived(value.message)
				store.handleServerMessage(value.message)
			}
			is WsEvent.Disconnected -> store.logDebug("sys", "disconnected: ${value.reason}")
			is WsEvent.Error -> store.logDebug("sys", "error: ${value.throwable.message}")
		}
	}
}
