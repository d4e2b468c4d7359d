package com.ralvenia.client.game

import com.ralvenia.client.protocol.PlayLoopProgress

/** The play loop's progress and the last thing that happened in it, as a status line. */
data class ProgressionState(
    val loop: PlayLoopProgress? = null,
    val lastEvent: String? = null,
)
