/*
 * Server message, tagged runestone_denied, refusing a rune cast; reason isn't restricted to
 * RunestoneDenialReason values.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("runestone_denied")
data class RunestoneDeniedMessage(
    val reason: String,
) : ServerMessage()
