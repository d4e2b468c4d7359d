/*
 * One step of the Rookguard trial: its id, label and whether it is complete.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RookguardQuestStep(
    @SerialName("step_id") val stepId: String,
    val label: String,
    val complete: Boolean = false,
)
