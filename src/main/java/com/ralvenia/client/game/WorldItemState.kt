package com.ralvenia.client.game

/** An item lying on the map. */
data class WorldItemState(
    val itemId: String,
    val itemType: String,
    val x: Int,
    val y: Int,
)
