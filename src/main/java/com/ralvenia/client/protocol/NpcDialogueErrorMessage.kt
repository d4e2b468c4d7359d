/*
 * Server message serialized under type name npc_dialogue_error, carrying an NPC id (wire key
 * npc_id) and error text.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("npc_dialogue_error")
@Serializable
data class NpcDialogueErrorMessage(
    @SerialName("npc_id") val npcId: String,
    val error: String,
) : ServerMessage()
