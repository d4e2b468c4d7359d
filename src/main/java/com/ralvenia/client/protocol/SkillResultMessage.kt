package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The outcome of a use_skill request; the payload's shape depends on the skill. */
@Serializable
@SerialName("skill_result")
data class SkillResultMessage(
    @SerialName("skill_id") val skillId: String,
    val success: Boolean,
    val reason: String? = null,
    val payload: JsonElement? = null,
) : ServerMessage()
