/*
 * Records a successful server health check by replacing the UI's healthCheck with a Reachable
 * state holding the reported version, tick length and local check time, then writes a debug line.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.HealthApi
import kotlinx.coroutines.flow.update

/**
 * Successful-health branch of [com.ralvenia.client.game.GameStore.checkHealth].
 */
internal class CheckHealthOnSuccess(private val store: GameStore, private val health: HealthApi.HealthResponse) {
    fun run() {
        store._state.update { current ->
            current.copy(ui = current.ui.copy(
                healthCheck = HealthCheckState.Reachable(health.version, health.tickMs, System.currentTimeMillis()),
            ))
        }
        store.logDebug("sys", "health OK: v${health.version} tick=${health.tickMs}ms")
    }
}
