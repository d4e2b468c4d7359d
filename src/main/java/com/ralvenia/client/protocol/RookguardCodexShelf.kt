package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Codex object the server lists for the quest, shown in the codex beside the bundled entries. */
@Serializable
data class RookguardCodexShelf(
    @SerialName("object_id") val objectId: String,
    val title: String,
    val subtitle: String = "",
    @SerialName("gameplay_hint") val gameplayHint: String = "",
)
