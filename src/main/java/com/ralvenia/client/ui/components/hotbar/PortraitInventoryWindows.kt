/*
 * Renders two portrait-layout inventory windows from an InventoryState: an equipment grid that
 * matches each server slot key to the item worn there, and a spellbook listing carried runes. Each
 * window keeps only its selection as local Compose state and derives everything else from the
 * inventory on every recomposition. Actions leave through callbacks: onToggle with an item id from
 * the equipment window, and onUse followed by onClose from the spellbook.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.RuneSpell
import com.ralvenia.client.game.ServerInventoryItem
import com.ralvenia.client.ui.components.window.ListRow
import com.ralvenia.client.ui.components.window.ParchmentSheet
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.WindowScaffold
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.windows.CharacterPortrait

// Display label paired with the server's equipped-slot key.
private val slots = listOf(
    "Helmet" to "head",
    "Armor" to "body",
    "Legs" to "legs",
    "Boots" to "feet",
    "Weapon" to "hand",
    "Shield" to "shield",
    "Ring" to "ring",
    "Amulet" to "trinket",
)

@Composable
fun EquipmentWindow(
    inventory: InventoryState,
    ready: Boolean,
    spriteId: String?,
    onToggle: (String) -> Unit,
    onClose: () -> Unit,
    insets: PaddingValues,
) {
    // Index into slots, 0 to 7, starting on the first entry, Helmet.
    var selected by remember { mutableIntStateOf(0) }
    // Parallel to slots: equipped[i] is the first item whose equippedSlot equals the key of
    // slots[i], or null when nothing is worn there. If two items report the same slot, only the
    // first in the map's iteration order appears.
    val equipped = slots.map { (_, slot) -> inventory.items.values.firstOrNull { it.equippedSlot == slot } }
    WindowScaffold(title = "Equipment", onClose = onClose, insets = insets) {
        // The waiting text sits above the grid rather than replacing it, so the grid still
        // renders, with every slot empty until items arrive.
        if (!ready) Text("Waiting for inventory…", color = windowText)
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Two columns of four frames, with index = column * 4 + row: column 0 holds Helmet to
            // Boots (0 to 3) and column 1 holds Weapon to Amulet (4 to 7). For example, column 1,
            // row 2 gives 6, which is Ring. The portrait is emitted right after column 0, so it
            // sits between the two columns.
            listOf(0, 1).forEach { column ->
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    repeat(4) { row ->
                        val index = column * 4 + row
                        WindowFrame(
                            frame = if (selected == index) "list_row_selected" else "list_row",
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .semantics { contentDescription = slots[index].first }
                                .clickable { selected = index },
                        ) { WornItemContent(equipped, index) }
                    }
                }
                if (column == 0) CharacterPortrait(spriteId, Modifier.weight(1.4f).fillMaxHeight())
            }
        }
        // A fixed-height detail panel for whichever slot is currently selected.
        WindowFrame(frame = "list_row", modifier = Modifier.fillMaxWidth().height(100.dp)) {
            EquipmentRowContent(equipped, selected)
        }
        // Both enabled and onClick check equipped[selected] for null, so an empty slot never
        // reaches onToggle.
        PixelButton(
            label = "Unequip",
            onClick = { equipped[selected]?.let { onToggle(it.itemId) } },
            modifier = Modifier.fillMaxWidth(),
            enabled = equipped[selected] != null,
        )
    }
}

@Composable
fun SpellbookWindow(
    inventory: InventoryState,
    ready: Boolean,
    onUse: (String) -> Unit,
    onClose: () -> Unit,
    onPack: () -> Unit,
    insets: PaddingValues,
) {
    // Runes are items that RuneSpell.forItem recognises, excluding any in the "protected" slot.
    // They are sorted by display name so the list order does not depend on the map's order.
    val runes = inventory.items.values
        .filter { RuneSpell.forItem(it.itemType) != null && it.slot != "protected" }
        .sortedBy { it.displayName }
    // Holds an item id rather than a list index, so the choice follows the same rune when the
    // sorted list changes. If the id is null or the item is gone, the next line falls back to the
    // first rune, so a rune is selected whenever any exist.
    var selected by remember { mutableStateOf<String?>(null) }
    val rune = runes.firstOrNull { it.itemId == selected } ?: runes.firstOrNull()
    val spell = rune?.let { RuneSpell.forItem(it.itemType) }
    WindowScaffold(title = "Spellbook", onClose = onClose, insets = insets) {
        Text("Spells", color = windowGold)
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (!ready) Text("Waiting for inventory…", color = windowText)
            else if (runes.isEmpty()) Text("No runes carried.", color = windowText)
            runes.forEach { item ->
                ListRow(item.displayName, { selected = item.itemId }, selected = rune?.itemId == item.itemId)
            }
            // The spell sheet sits inside the scrolling column, below the rune list.
            spell?.let { ParchmentSheet(Modifier.fillMaxWidth().heightIn(min = 150.dp)) { SpellDetail(it) } }
        }
        // Stays disabled until the inventory is ready and a rune is resolved. On click it passes
        // that rune's item id to onUse and then closes the window.
        PixelButton(
            label = spell?.let { "Cast ${it.title}" } ?: "Cast",
            onClick = { rune?.let { onUse(it.itemId); onClose() } },
            modifier = Modifier.fillMaxWidth(),
            enabled = ready && rune != null,
            primary = true,
        )
        // Hands off to onPack without closing this window itself.
        PixelButton("Open Pack > Runes", onClick = onPack, modifier = Modifier.fillMaxWidth())
    }
}

// Dark ink for the light parchment sheet, and a lighter ink for its secondary lines.
private val parchmentInk = Color(0xFF2C1A0E)
private val parchmentFaded = Color(0xFF5A4330)

/** One worn slot's frame: the slot's icon or symbol, its title and the worn item's name. */
@Composable
private fun BoxScope.WornItemContent(equipped: List<ServerInventoryItem?>, index: Int) {
    val item = equipped[index]
    Row(Modifier.align(Alignment.CenterStart), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        EquipmentIcon(EquipmentSlot.entries.first { it.slot == slots[index].second }, item, 28.dp)
        Column {
            Text(slots[index].first, color = windowGold, fontSize = 11.sp, maxLines = 1)
            Text(item?.displayName ?: "Empty", color = if (item == null) ClassicShellColors.mutedText else windowText, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * The detail of the selected slot: its title, then the worn item's name and rarity, or "Nothing
 * worn".
 */
@Composable
private fun BoxScope.EquipmentRowContent(equipped: List<ServerInventoryItem?>, selected: Int) {
    val item = equipped[selected]
    Column(Modifier.align(Alignment.CenterStart), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(slots[selected].first, color = windowGold, fontSize = 12.sp)
        if (item == null) {
            Text("Nothing worn", color = ClassicShellColors.mutedText, fontSize = 16.sp)
        } else {
            Text(item.displayName, color = windowText, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(item.rarity.displayName + if (item.slot == "protected") " · Protected" else "", color = ClassicShellColors.mutedText, fontSize = 12.sp)
        }
    }
}

/** A rune spell on the parchment sheet, in dark ink: glyph and title, effect, and its cost. */
@Composable
internal fun SpellDetail(spell: RuneSpell) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(spell.glyph, color = parchmentInk, fontSize = 26.sp)
        Text(spell.title, color = parchmentInk, fontFamily = FontFamily.Serif, fontSize = 21.sp, fontWeight = FontWeight.Bold)
    }
    Text(spell.effect, color = parchmentInk, fontSize = 14.sp)
    Text("Each cast uses one ${spell.title} rune.", color = parchmentFaded, fontSize = 12.sp)
}
