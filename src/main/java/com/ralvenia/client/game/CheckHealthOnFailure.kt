/*
 * Records a failed server health check by storing an Unreachable state with the error and the
 * current wall-clock time in the UI state, then logs the error.
 */
package com.ralvenia.client.game

import kotlinx.coroutines.flow.update

/**
 * Failed-health branch of [com.ralvenia.client.game.GameStore.checkHealth].
 */
internal class CheckHealthOnFailure(private val store: GameStore, private val error: String) {
    fun run() {
        store._state.update { current ->
            current.copy(ui = current.ui.copy(
                healthCheck = HealthCheckState.Unreachable(error, System.currentTimeMillis()),
            ))
        }
        store.logDebug("sys", "health FAIL: $error")
    }
}
