package com.ralvenia.client.game

import com.ralvenia.client.ui.state.ChronicleEvent

/**
 * Chronicle events plus whether more of them are available.
 */
data class ChronicleSnapshotUi(
    val events: List<ChronicleEvent>,
    val hasMore: Boolean,
)
