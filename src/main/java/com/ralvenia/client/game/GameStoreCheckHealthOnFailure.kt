/*
 * Marks the health check unreachable, time-stamped, then logs the error.
 */
package com.ralvenia.client.game

import kotlinx.coroutines.flow.update

internal class GameStoreCheckHealthOnFailure(
	private val store: GameStore,
	private val error: String,
) : () -> Unit {
	override fun invoke() {
		// Only ui.healthCheck changes; other fields are copied through.
		store._state.update { s ->
			s.copy(
				ui = s.ui.copy(
					healthCheck = HealthCheckState.Unreachable(
						error = error,
						checkedAtMs = System.currentTimeMillis()
					)
				)
			)
		}
		store.logDebug("sys", "health FAIL: $error")
	}
}
