package com.ralvenia.client.ui.components.hotbar

import kotlinx.serialization.Serializable

/**
 * Item data class representing a game item.
 *
 * @property id Unique item identifier
 * @property itemType Item type category
 * @property name Display name
 * @property rarity Item rarity level
 * @property iconSpriteId Optional icon sprite ID
 * @property spriteId Asset lookup ID
 * @property stackCount Number of items in stack
 * @property isEquipped Whether item is currently equipped
 * @property canEquip Whether item can be equipped
 */
@Serializable
data class Item(
    val id: String,
    val itemType: String,
    val name: String,
    val rarity: ItemRarity,
    val iconSpriteId: String? = null,
    val spriteId: String = "item_default",
    val stackCount: Int = 1,
    val isEquipped: Boolean = false,
    val canEquip: Boolean = false,
) {
    /**
     * Get whether item can be stacked.
     *
     * @return true if stack count > 1
     */
    fun isStackable(): Boolean = stackCount > 1
}
