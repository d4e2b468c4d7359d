package com.ralvenia.client.game

/** The last answer of the game server's health endpoint. */
sealed class HealthCheckState {
    data class Reachable(val version: String, val tickMs: Long, val checkedAtMs: Long) : HealthCheckState()
    data class Unreachable(val error: String, val checkedAtMs: Long) : HealthCheckState()
}
