/*
 * Client message to use a skill, tagged "use_skill"; targetId defaults to null, so "target_id" may
 * be absent when decoding.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("use_skill")
data class UseSkillMessage(
    @SerialName("skill_id") val skillId: String,
    @SerialName("target_id") val targetId: String? = null,
) : ClientMessage() {
    override val type: String = "use_skill"
}
