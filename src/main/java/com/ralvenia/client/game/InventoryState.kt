/*
 * Keeps the inventory map and hotbar slots, turning a hotbar drop into a request.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.DropItemMessage
import com.ralvenia.client.ui.components.hotbar.Item

data class InventoryState(
    val items: Map<String, ServerInventoryItem> = emptyMap(),
    val hotbarSlots: List<Item?> = MutableList<Item?>(QUICK_ITEM_CAPACITY) { null },
    val hasCurrentSnapshot: Boolean = false,
) {
    internal fun confirmedDrop(index: Int, itemId: String): DropItemMessage? {
        // Returns null without a current snapshot, for an out-of-range or empty slot, or when the
        // id disagrees with either.
        if (
            !hasCurrentSnapshot ||
            hotbarSlots.getOrNull(index)?.id != itemId ||
            !items.containsKey(itemId)
        ) {
            return null
        }
        return DropItemMessage(itemId)
    }
}
