/*
 * Tags an event as a client intent or a server receipt, in snake-case JSON.
 */
package com.ralvenia.client.ui.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EventSource {
    @SerialName("client_intent") CLIENT_INTENT,
    @SerialName("server_receipt") SERVER_RECEIPT,
}
