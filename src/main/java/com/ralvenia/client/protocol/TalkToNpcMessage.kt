/*
 * Client request to talk to the NPC named by npcId, sent under the tag talk_to_npc with the key
 * npc_id.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("talk_to_npc")
data class TalkToNpcMessage(
    @SerialName("npc_id") val npcId: String,
) : ClientMessage() {
    override val type: String = "talk_to_npc"
}
