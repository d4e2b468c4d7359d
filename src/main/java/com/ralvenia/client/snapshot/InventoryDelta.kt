package com.ralvenia.client.snapshot

/**
 * Contains observable changes to a player's inventory between two snapshots.
 */
data class InventoryDelta(
        val playerId: String,
        val removedItemIds: List<String> = emptyList(),
        val addedItemIds: List<String> = emptyList()
) {
    /**
     * True if there are observable inventory changes.
     */
    val hasChanges: Boolean
        get() = removedItemIds.isNotEmpty() || addedItemIds.isNotEmpty()

    /**
     * Net change in inventory size (positive = grew, negative = shrank).
     */
    val netChange: Int
        get() = addedItemIds.size - removedItemIds.size
}
