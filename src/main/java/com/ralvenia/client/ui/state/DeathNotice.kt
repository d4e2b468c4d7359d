package com.ralvenia.client.ui.state

/** Shown when the character falls: who slew it and what it lost. */
data class DeathNotice(
    val killerName: String? = null,
    val itemsLost: List<String> = emptyList(),
)
