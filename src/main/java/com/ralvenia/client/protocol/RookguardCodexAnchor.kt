/*
 * The Codex record anchoring a declared profession: its activity id, plus the optional completing
 * transaction id, activity type, answer and record time.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RookguardCodexAnchor(
    @SerialName("activity_id") val activityId: String,
    @SerialName("completed_by_tx_id") val completedByTxId: String? = null,
    @SerialName("activity_type") val activityType: String? = null,
    val answer: String? = null,
    @SerialName("recorded_at") val recordedAt: String? = null,
)
