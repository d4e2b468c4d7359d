package com.ralvenia.client.network

import com.ralvenia.client.protocol.ServerMessage

/** What the game socket reports, in the order it happens. */
sealed class WsEvent {
    /** The socket opened; the store says hello. */
    data object Connected : WsEvent()
    data class MessageReceived(val message: ServerMessage) : WsEvent()
    data class Disconnected(val reason: String) : WsEvent()
    data class Error(val throwable: Throwable) : WsEvent()
}

/** The socket's last close and its reconnect schedule. */
data class WsDiagnostics(
    val lastCloseCode: Int? = null,
    val lastCloseReason: String? = null,
    val reconnectAttempts: Int = 0,
    val nextBackoffMs: Long? = null,
    val nextReconnectAtMs: Long? = null,
)
