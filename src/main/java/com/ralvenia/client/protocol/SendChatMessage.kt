/*
 * Client message carrying one line of chat text, sent with type "chat".
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("chat")
data class SendChatMessage(
    val text: String,
) : ClientMessage() {
    override val type: String = "chat"
}
