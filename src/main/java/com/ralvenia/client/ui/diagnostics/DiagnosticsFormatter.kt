/*
 * Formats a plain-text issue report for the clipboard: the build, the connection and its
 * diagnostics, the last health check, the map and position, and the newest debug log entries.
 */
package com.ralvenia.client.ui.diagnostics

import com.ralvenia.client.BuildConfig
import com.ralvenia.client.game.GameState

object DiagnosticsFormatter {
    /** How many of the newest debug log entries the report lists. */
    private const val LOG_LINES = 10

    fun formatIssueReport(state: GameState): String = buildString {
        appendLine("Ralvenia issue report")
        appendLine("Version: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}, ${BuildConfig.BUILD_TYPE})")
        appendLine("Commit: ${BuildConfig.SOURCE_COMMIT}")
        appendLine("Connection: ${state.connection}")
        appendLine("Health: ${state.ui.healthCheck ?: "not checked"}")
        appendLine("Connection diagnostics: ${state.ui.connectionDiagnostics ?: "none"}")
        appendLine("Map: ${state.world.currentMap.displayName}")
        appendLine("Position: ${state.world.me?.let { "${it.x}, ${it.y}" } ?: "unknown"}")
        appendLine("Debug log:")
        state.ui.debugLog.takeLast(LOG_LINES).forEach {
            appendLine("  ${it.timestamp} ${it.direction} ${it.messageType} ${it.preview}")
        }
    }
}
