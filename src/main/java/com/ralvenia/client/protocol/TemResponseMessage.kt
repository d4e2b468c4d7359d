/*
 * Client message that carries one response string, serialized under the "tem_response" name.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tem_response")
data class TemResponseMessage(
    val response: String,
) : ClientMessage() {
    override val type = "tem_response"
}
