package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to hello: the player's id and the guest token to send next time. */
@Serializable
@SerialName("welcome")
data class WelcomeMessage(
    @SerialName("player_id") val playerId: String,
    @SerialName("guest_token") val guestToken: String? = null,
) : ServerMessage()
