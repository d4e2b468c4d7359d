/*
 * Converts protocol ItemInfo into a ServerInventoryItem, and that into a hotbar Item. The
 * extension chains both steps.
 */
package com.ralvenia.client.ui.components.hotbar

import com.ralvenia.client.game.ServerInventoryItem
import com.ralvenia.client.protocol.ItemInfo

object InventoryToHotbarMapper {

    fun fromItemInfo(info: ItemInfo): ServerInventoryItem {
        // The name and rarity come from the catalog, keyed by item type, rather than from the
        // protocol data.
        val presentation = ItemPresentationCatalog.resolve(info.itemType)
        return ServerInventoryItem(
            itemId = info.itemId,
            itemType = info.itemType,
            iconSpriteId = info.iconSpriteId,
            slot = info.slot,
            displayName = presentation.name,
            rarity = presentation.rarity,
            equippableSlot = info.equippableSlot,
            equippedSlot = info.equippedSlot
        )
    }

    fun toHotbarItem(
        serverItem: ServerInventoryItem
    ): Item = Item(
        id = serverItem.itemId,
        itemType = serverItem.itemType,
        name = serverItem.displayName,
        rarity = serverItem.rarity,
        iconSpriteId = serverItem.iconSpriteId,
        spriteId = "item_${serverItem.itemType}",
        isEquipped = serverItem.equippedSlot != null,
        canEquip = serverItem.equippableSlot != null
    )

    fun ItemInfo.toHotbarItem(): Item = toHotbarItem(fromItemInfo(this))
}
