/*
 * Records a reachable health check with the server's version and tick length, time-stamped on the
 * client, then logs both values.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.HealthApi
import kotlinx.coroutines.flow.update

internal class GameStoreCheckHealthOnSuccess(
	private val store: GameStore,
	private val health: HealthApi.HealthResponse,
) : () -> Unit {
	override fun invoke() {
		// Replaces only ui.healthCheck, overwriting any earlier Unreachable result.
		store._state.update { s ->
			s.copy(
				ui = s.ui.copy(
					healthCheck = HealthCheckState.Reachable(
						version = health.version,
						tickMs = health.tickMs,
						checkedAtMs = System.currentTimeMillis()
					)
				)
			)
		}
		store.logDebug("sys", "health OK: v${health.version} tick=${health.tickMs}ms")
	}
}
