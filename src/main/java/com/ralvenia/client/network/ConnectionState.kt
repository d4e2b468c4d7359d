/*
 * Closed set of connection states, so a when over them can be exhaustive. Stage singletons carry
 * no data, while Disconnected and Error carry text.
 */
package com.ralvenia.client.network

sealed class ConnectionState {
    data object Idle : ConnectionState()
    data object Connecting : ConnectionState()
    data object Authenticating : ConnectionState()
    data object Connected : ConnectionState()
    data object InWorld : ConnectionState()
    data class Disconnected(val reason: String) : ConnectionState()
    data class Error(val message: String, val selectCharacter: Boolean = false) : ConnectionState()
}
