package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Client requests server-side death for this character.
 */
@Serializable
@SerialName("kill_self")
data object KillSelfMessage : ClientMessage() {
    override val type: String = "kill_self"
}
