package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single NPC dialogue line; [tier] holds one of the [NpcRecognitionTier] values.
 */
@SerialName("npc_dialogue")
@Serializable
data class NpcDialogueMessage(
    @SerialName("npc_id") val npcId: String,
    @SerialName("place_id") val placeId: String,
    val tier: String,
    val line: String,
) : ServerMessage()
