package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The Rookguard trial: its steps in order, the declared profession and the Codex shelves. */
@Serializable
data class RookguardQuestProgress(
    @SerialName("quest_id") val questId: String,
    val title: String,
    val phase: String = "tutorial",
    val steps: List<RookguardQuestStep> = emptyList(),
    @SerialName("codex_profession") val codexProfession: RookguardCodexProfession? = null,
    val completed: Boolean = false,
    @SerialName("codex_shelves") val codexShelves: List<RookguardCodexShelf> = emptyList(),
)
