/*
 * Server message carrying a challenge's id, text and timeout in seconds, read from snake_case keys
 * under the tag tem_challenge.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tem_challenge")
data class TemChallengeMessage(
    @SerialName("challenge_id") val challengeId: String,
    val message: String,
    @SerialName("timeout_seconds") val timeoutSeconds: Int,
) : ServerMessage()
