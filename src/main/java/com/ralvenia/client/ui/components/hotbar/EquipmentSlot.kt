/*
 * Lists eight equipment slots in a fixed order, each with a display title, a slot key and a
 * one-character glyph. EquipmentIcon draws one equipment slot as a square of the given size. It
 * shows the item's icon when the item has a sprite or the asset registry knows its type. Otherwise
 * it shows the slot's symbol in brass.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralvenia.client.assets.rememberAssetRegistry
import com.ralvenia.client.game.ServerInventoryItem
import com.ralvenia.client.ui.theme.ClassicShellColors

/**
 * Equipment slots, each with a display title, a slot key and a glyph.
 */
enum class EquipmentSlot(val title: String, val slot: String, val symbol: String) {
    HELMET("Helmet", "head", "⌒"),
    ARMOR("Armor", "body", "♜"),
    LEGS("Legs", "legs", "Π"),
    BOOTS("Boots", "feet", "⌞"),
    WEAPON("Weapon", "hand", "†"),
    SHIELD("Shield", "shield", "⬟"),
    RING("Ring", "ring", "○"),
    /**
     * Slot keys need not match titles, since this one uses trinket.
     */
    AMULET("Amulet", "trinket", "♢"),
}

@Composable
fun EquipmentIcon(
    slot: EquipmentSlot,
    item: ServerInventoryItem?,
    size: Dp = 24.dp
) {
    // The registry may be null. In that case only the item's iconSpriteId decides whether an icon
    // is drawn.
    val registry = rememberAssetRegistry()

    // Clearing semantics with an empty block hides the icon or symbol from the accessibility tree.
    Box(
        modifier = Modifier
            .size(size)
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center
    ) {
        // Show the item's icon when it has a sprite or a registry entry, otherwise the slot symbol
        if (item != null && (item.iconSpriteId != null ||
                registry?.entryByItemType(item.itemType) != null)
        ) {
            // The server item is first turned into a hotbar Item, so it is drawn the same way as
            // hotbar entries.
            ItemIcon(
                item = InventoryToHotbarMapper.toHotbarItem(item),
                size = size,
                registry = registry
            )
        } else {
            Text(
                text = slot.symbol,
                color = ClassicShellColors.brass,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
