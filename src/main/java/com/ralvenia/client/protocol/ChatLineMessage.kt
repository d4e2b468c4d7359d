package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One chat line said on the map. */
@Serializable
@SerialName("chat_line")
data class ChatLineMessage(
    val id: String,
    val from: String,
    val text: String,
    @SerialName("speaker_id") val speakerId: String? = null,
    @SerialName("at_ms") val atMs: Long = 0L,
) : ServerMessage()
