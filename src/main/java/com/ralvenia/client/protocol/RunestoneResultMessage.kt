package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The result of casting the runes. `face` is an [Element].
 */
@Serializable
@SerialName("runestone_result")
data class RunestoneResultMessage(
    @SerialName("table_id") val tableId: String,
    val caster: RunestoneCaster,
    val face: Element,
    val whisper: String,
) : ServerMessage()
