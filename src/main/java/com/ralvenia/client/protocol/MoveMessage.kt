/*
 * Client message asking to move one way in a Direction, sent with type "move".
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("move")
data class MoveMessage(
    val direction: Direction,
) : ClientMessage() {
    override val type: String = "move"
}
