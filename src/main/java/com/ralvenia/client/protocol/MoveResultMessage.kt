package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to one move, in order: where the player stands now. */
@Serializable
@SerialName("move_result")
data class MoveResultMessage(
    val ok: Boolean,
    val x: Int,
    val y: Int,
    @SerialName("map_changed") val mapChanged: Boolean = false,
) : ServerMessage()
