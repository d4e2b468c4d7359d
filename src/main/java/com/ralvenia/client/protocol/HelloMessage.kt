package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sent first on a new connection: who enters the world, and the guest token from an earlier one. */
@Serializable
@SerialName("hello")
data class HelloMessage(
    @SerialName("character_id") val characterId: String,
    val name: String,
    @SerialName("sprite_id") val spriteId: String,
    @SerialName("guest_token") val guestToken: String? = null,
) : ClientMessage() {
    override val type: String = "hello"
}
