package com.ralvenia.client.game

/** Gathering: whether it is open to the player, the current task and its tokens. */
data class GatherState(
    val isEnabled: Boolean = false,
    val progressPct: Int = 0,
    val heldItemType: String? = null,
    val status: String? = null,
    val keystoneTokens: Int = 0,
)
