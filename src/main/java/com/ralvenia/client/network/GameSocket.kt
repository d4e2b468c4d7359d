/*
 * The game server connection: one OkHttp WebSocket that sends client messages and decodes server
 * messages, publishing its ConnectionState, its events and its diagnostics as flows. When the
 * socket drops without being asked to, it reconnects after a backoff that doubles with each
 * attempt, up to MAX_BACKOFF_MS.
 */
package com.ralvenia.client.network

import com.ralvenia.client.protocol.ClientMessage
import com.ralvenia.client.protocol.decodeServerMessage
import com.ralvenia.client.protocol.encodeClientMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Keeps at most one live OkHttp WebSocket and gives each attempt its own Listener, so callbacks
 * from a replaced or closed attempt do nothing. connect stores the address and opens a socket. The
 * state then goes Connecting, Authenticating when the socket opens, Connected through
 * markConnected and InWorld through markInWorld. A close or failure that nobody asked for emits
 * Disconnected, records the attempt in diagnostics and schedules a new open on scope. A successful
 * open resets the attempt count, and disconnect clears wanted and the current listener so that no
 * reconnect follows.
 */
class GameSocket(
    private val scope: CoroutineScope,
    private val http: OkHttpClient = OkHttpClient(),
    private val clock: () -> Long = System::currentTimeMillis,
) {
    companion object {
        const val BASE_BACKOFF_MS = 1_000L
        const val MAX_BACKOFF_MS = 30_000L
    }

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val connectionState: StateFlow<ConnectionState> = _connectionState

    /**
     * tryEmit never suspends; once 512 events wait on a slow collector, further events are lost.
     */
    private val _events = MutableSharedFlow<WsEvent>(extraBufferCapacity = 512)
    val events: SharedFlow<WsEvent> = _events

    private val _diagnostics = MutableStateFlow(WsDiagnostics())
    val diagnostics: StateFlow<WsDiagnostics> = _diagnostics

    @Volatile private var socket: WebSocket? = null
    /** The listener of the current attempt; callbacks of older attempts are ignored. */
    @Volatile private var current: Listener? = null
    /**
     * The reconnect coroutine reads this after its delay, so a disconnect during the wait prevents
     * the reopen.
     */
    @Volatile private var wanted = false
    private var url: String? = null
    private var reconnectJob: Job? = null

    fun connect(url: String) {
        this.url = url
        wanted = true
        // Cancelling a pending reconnect keeps it from opening a second socket next to this one.
        reconnectJob?.cancel()
        open()
    }

    /** False when no socket is open or OkHttp refused the message. */
    fun send(message: ClientMessage): Boolean = socket?.send(encodeClientMessage(message)) ?: false

    /** The server accepted the hello. */
    fun markConnected() = advance(ConnectionState.Authenticating, ConnectionState.Connected)

    /** The world snapshot arrived. */
    fun markInWorld() {
        if (_connectionState.value is ConnectionState.Authenticating || _connectionState.value is ConnectionState.Connected) {
            _connectionState.value = ConnectionState.InWorld
        }
    }

    fun disconnect(reason: String = "closed") {
        wanted = false
        reconnectJob?.cancel()
        // Clearing current before close makes this socket's closing callbacks return early in
        // dropped, so no reconnect is scheduled.
        current = null
        socket?.close(1000, reason)
        socket = null
        _connectionState.value = ConnectionState.Disconnected(reason)
    }

    private fun advance(from: ConnectionState, to: ConnectionState) {
        // The state moves only if it still equals from, so a late call after a drop leaves
        // Disconnected in place.
        _connectionState.compareAndSet(from, to)
    }

    private fun open() {
        val target = url ?: return
        _connectionState.value = ConnectionState.Connecting
        // A malformed address ends in Error with no socket, and no retry follows because dropped
        // is never reached.
        val request = runCatching { Request.Builder().url(target).build() }.getOrElse {
            _connectionState.value = ConnectionState.Error(it.message ?: "bad server address")
            _events.tryEmit(WsEvent.Error(it))
            return
        }
        val listener = Listener()
        current = listener
        socket = http.newWebSocket(request, listener)
    }

    private fun dropped(listener: Listener, code: Int?, reason: String) {
        if (listener !== current) return
        current = null
        socket = null
        _events.tryEmit(WsEvent.Disconnected(reason))
        val attempts = _diagnostics.value.reconnectAttempts + 1
        // The shift is capped at 5 and the result at MAX_BACKOFF_MS. Attempt 1 waits 1000 ms and
        // attempt 3 waits 4000 ms. Attempt 6 gives 32000, which is capped to 30000.
        val backoff = (BASE_BACKOFF_MS shl (attempts - 1).coerceAtMost(5)).coerceAtMost(MAX_BACKOFF_MS)
        reconnectJob = scope.launch {
            delay(backoff)
            if (wanted) open()
        }
        // nextReconnectAtMs is the clock time when the drop happened plus the chosen backoff.
        _diagnostics.value = WsDiagnostics(code, reason, attempts, backoff, clock() + backoff)
        _connectionState.value = ConnectionState.Disconnected(reason)
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (this !== current) return
            // Resetting the count makes the next drop start again at BASE_BACKOFF_MS.
            _diagnostics.update { it.copy(reconnectAttempts = 0, nextBackoffMs = null, nextReconnectAtMs = null) }
            _connectionState.value = ConnectionState.Authenticating
            _events.tryEmit(WsEvent.Connected)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (this !== current) return
            runCatching { decodeServerMessage(text) }
                .onSuccess { _events.tryEmit(WsEvent.MessageReceived(it)) }
                .onFailure { _events.tryEmit(WsEvent.Error(it)) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // This answers the server's close frame with the same code before the connection is
            // treated as dropped.
            webSocket.close(code, reason)
            dropped(this, code, reason.ifEmpty { "closed ($code)" })
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // The error is reported only for the current attempt, and dropped applies its own
            // check before reconnecting.
            if (this === current) _events.tryEmit(WsEvent.Error(t))
            dropped(this, null, t.message ?: t.javaClass.simpleName)
        }
    }
}
