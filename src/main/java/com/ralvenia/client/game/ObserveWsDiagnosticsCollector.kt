/*
 * Copies each WebSocket diagnostics snapshot into the UI state so close details and reconnect
 * backoff can be shown.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.WsDiagnostics
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors WebSocket diagnostics into [GameStore]'s state.
 */
internal class ObserveWsDiagnosticsCollector(private val store: GameStore) : FlowCollector<WsDiagnostics> {
    /** Diagnostics collector: mirrors raw [WsDiagnostics] into UI state. */
    override suspend fun emit(value: WsDiagnostics) {
        // A fresh ConnectionDiagnostics is built from each emission, so every field reflects only
        // the latest snapshot and nothing from earlier snapshots is merged in.
        store._state.update { current ->
            current.copy(
                ui = current.ui.copy(
                    connectionDiagnostics = ConnectionDiagnostics(
                        lastCloseCode = value.lastCloseCode,
                        lastCloseReason = value.lastCloseReason,
                        reconnectAttempts = value.reconnectAttempts,
                        nextBackoffMs = value.nextBackoffMs,
                        nextReconnectAtMs = value.nextReconnectAtMs,
                    )
                )
            )
        }
    }

}
