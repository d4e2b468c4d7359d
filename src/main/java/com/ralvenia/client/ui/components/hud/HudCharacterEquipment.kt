/*
 * Draws an equipment panel where the slots are laid out two to a row, and each slot shows the item
 * currently in it. Tapping a slot opens a list of compatible pack items directly under that slot's
 * row. One item collection is grouped two ways: by the slot each item can go into, and by the slot
 * each item now fills. Both groupings are rebuilt only when the collection changes. Every Equip or
 * Unequip button passes only the item id to onEquipment, and the panel keeps no state except which
 * slot is open.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.ralvenia.client.game.ServerInventoryItem
import com.ralvenia.client.ui.components.hotbar.EquipmentIcon
import com.ralvenia.client.ui.components.hotbar.EquipmentSlot
import com.ralvenia.client.ui.theme.ClassicShellColors

@Composable
fun HudCharacterEquipment(
    items: Collection<ServerInventoryItem>,
    onEquipment: (String) -> Unit,
) {
    // Holds at most one slot, so opening a slot closes any other. rememberSaveable lets the choice
    // come back with saved UI state.
    var selectedSlot by rememberSaveable { mutableStateOf<EquipmentSlot?>(null) }
    // Sorting comes before grouping, and groupBy keeps order, so each slot's choice list is sorted
    // by displayName, with itemId breaking ties between equal names.
    val itemsByEquippableSlot = remember(items) {
        items
            .sortedWith(compareBy(ServerInventoryItem::displayName, ServerInventoryItem::itemId))
            .groupBy(ServerInventoryItem::equippableSlot)
    }
    val itemsByEquippedSlot = remember(items) {
        // The filter drops unequipped items before the key is read. If two items report the same
        // equippedSlot, associateBy keeps the later one.
        items.filter { it.equippedSlot != null }.associateBy { it.equippedSlot!! }
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Pairs the slots into rows. With five entries the rows hold 2, 2 and 1 slots, and the
        // lone cell's weight makes it fill the whole row.
        EquipmentSlot.entries.chunked(2).forEach { slots ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                slots.forEach { slot ->
                    val equipped = itemsByEquippedSlot[slot.slot]
                    SlotCell(
                        slot = slot,
                        item = equipped,
                        selected = selectedSlot == slot,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            selectedSlot = if (selectedSlot == slot) null else slot
                        },
                    )
                }
            }
            val selected = selectedSlot
            // Draws the choice list only below the row that holds the selected slot, so the list
            // sits next to the cell that opened it.
            if (selected != null && selected in slots) {
                val choices = itemsByEquippableSlot[selected.slot].orEmpty()
                // Shows a message instead of an empty list when no item fits this slot.
                if (choices.isEmpty()) {
                    Text(
                        text = "No compatible items in pack.",
                        modifier = Modifier.padding(6.dp),
                        color = ClassicShellColors.mutedText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                choices.forEach { item ->
                    EquipmentChoice(selected, item, onEquipment)
                }
            }
        }
    }
}

@Composable
private fun SlotCell(
    slot: EquipmentSlot,
    item: ServerInventoryItem?,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .background(if (selected) ClassicShellColors.stoneLight else ClassicShellColors.iron)
            .border(1.dp, if (selected) ClassicShellColors.brass else ClassicShellColors.ironBright)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { this.selected = selected }
            .testTag("HudCharacterEquipment_Slot_${slot.slot}")
            .padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EquipmentIcon(slot, item)
        Column {
            Text(slot.title, color = ClassicShellColors.brass, style = MaterialTheme.typography.labelMedium)
            Text(
                item?.displayName ?: "Empty",
                color = if (item == null) ClassicShellColors.mutedText else ClassicShellColors.text,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun EquipmentChoice(
    slot: EquipmentSlot,
    item: ServerInventoryItem,
    onEquipment: (String) -> Unit,
) {
    // The button says Unequip only when the item is already in this slot. The same callback runs
    // for both labels, so the receiver decides the action from the item id.
    val equipped = item.equippedSlot == slot.slot
    val label = if (equipped) "Unequip" else "Equip"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EquipmentIcon(slot, item)
        Column(modifier = Modifier.weight(1f)) {
            Text(item.displayName, color = ClassicShellColors.text, style = MaterialTheme.typography.bodySmall)
            // Only items whose slot field equals "protected" get the extra label.
            if (item.slot == "protected") {
                Text("Protected", color = ClassicShellColors.brass, style = MaterialTheme.typography.labelSmall)
            }
        }
        TextButton(
            onClick = { onEquipment(item.itemId) },
            modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("HudCharacterEquipment_Action_${item.itemId}")
                .semantics { contentDescription = "$label ${item.displayName}" },
        ) {
            Text(label, color = ClassicShellColors.brass)
        }
    }
}
