/*
 * Holds one inventory item as the server describes it and turns a tap on it into an equip or
 * unequip request.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.ClientMessage
import com.ralvenia.client.protocol.EquipItemMessage
import com.ralvenia.client.protocol.UnequipItemMessage
import com.ralvenia.client.ui.components.hotbar.ItemRarity

data class ServerInventoryItem(
    val itemId: String,
    val itemType: String,
    val iconSpriteId: String? = null,
    val slot: String? = null,
    val displayName: String,
    val rarity: ItemRarity,
    val equippableSlot: String? = null,
    val equippedSlot: String? = null,
) {
    /** Toggles the equip state of this item; null when it has no equippable slot. */
    internal fun equipmentIntent(): ClientMessage? = when {
        // Items with no equippable slot never send a message.
        equippableSlot == null -> null
        // An item already equipped is always unequipped, whatever slot it could take.
        equippedSlot != null -> UnequipItemMessage(itemId)
        else -> EquipItemMessage(itemId)
    }
}
