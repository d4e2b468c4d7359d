package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The player's progress through the play loop: the Rookguard trial and the onward routes. */
@Serializable
data class PlayLoopProgress(
    val move: Boolean = false,
    val chat: Boolean = false,
    val tem: Boolean = false,
    val gate: Boolean = false,
    val complete: Boolean = false,
    val ready: Boolean = false,
    /** The hint for the next thing to do. */
    val objective: String? = null,
    @SerialName("rookguard_quest") val rookguardQuest: RookguardQuestProgress? = null,
    @SerialName("gate_open") val gateOpen: Boolean = false,
    @SerialName("onward_routes") val onwardRoutes: List<OnwardRouteProgress> = emptyList(),
    /** Null when the server sent none, which is not the same as an empty list. */
    @SerialName("witness_moth_bloom_actions") val witnessMothBloomActions: List<String>? = null,
    @SerialName("last_event") val lastEvent: String? = null,
)
