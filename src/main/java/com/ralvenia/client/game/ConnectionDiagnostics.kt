package com.ralvenia.client.game

/** The socket's last close and reconnect schedule, as the UI shows them. */
data class ConnectionDiagnostics(
    val lastCloseCode: Int? = null,
    val lastCloseReason: String? = null,
    val reconnectAttempts: Int = 0,
    val nextBackoffMs: Long? = null,
    val nextReconnectAtMs: Long? = null,
)
