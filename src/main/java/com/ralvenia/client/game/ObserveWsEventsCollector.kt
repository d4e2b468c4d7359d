/*
 * Routes each WebSocket event to GameStore: connection changes reset move prediction and are
 * logged, while messages go to the server-message handler.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.WsEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Dispatches WebSocket events to [GameStore]'s handlers.
 */
internal class ObserveWsEventsCollector(private val store: GameStore) : FlowCollector<WsEvent> {
    override suspend fun emit(value: WsEvent) {
            when (value) {
                is WsEvent.Connected -> {
                    // Prediction from a previous connection must not carry over, so it is reset on
                    // both connect and disconnect.
                    store.movePredictor.reset()
                    store.logDebug("sys", "connected")
                    store.onConnected()
                }

                is WsEvent.MessageReceived -> {
                    // Logging first records the message even if handling fails.
                    store.logReceived(value.message)
                    store.handleServerMessage(value.message)
                }

                is WsEvent.Disconnected -> {
                    store.movePredictor.reset()
                    store.logDebug("sys", "disconnected: ${value.reason}")
                }

                is WsEvent.Error -> store.logDebug("sys", "error: ${value.throwable.message}")
            }
    }

}
