package com.ralvenia.client.game

/** Notice shown for a picked-up item. */
data class PickupNotice(
    val sequence: Long,
    val itemName: String,
)
