/*
 * Shows the landscape field pack as a full-width dialog: the player's unequipped items are
 * filtered into sections, laid out in a grid, and the chosen entry is described with an equip, use
 * or cast action. FieldPack keeps the section and selected id in saveable state. It derives the
 * carried list and the section's entries with remember, then hands both to the dialog content
 * together with callbacks that write that state back. packEntries turns items into Entry rows.
 * ItemDetails reads one Entry to pick a category label and at most one action button.
 */
package com.ralvenia.client.ui.components.hotbar

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.RuneSpell
import com.ralvenia.client.game.ServerInventoryItem
import com.ralvenia.client.game.isUsablePackItem
import com.ralvenia.client.ui.theme.ClassicShellColors

/**
 * Palette: rim borders the grid, and brass tints category labels, the protected note and action
 * buttons.
 */
private val rim = Color(0xFF856A48)
private val lining = Color(0xFF211C18)
private val leather = Color(0xFF433529)
private val brass = Color(0xFFD9B77D)

/**
 * The Spells section yields one entry per RuneSpell even with zero copies, keyed by rune type. Its
 * item is the first unprotected copy, else any copy, else null. Every other section keeps item
 * entries keyed by itemId.
 */
private fun packEntries(section: Section, carried: List<ServerInventoryItem>): List<Entry> = if (section == Section.Spells) {
    RuneSpell.entries.map { spell ->
        val copies = carried.filter { it.equippableSlot == null && it.itemType == spell.runeType }
        // Prefer an unprotected copy as the one to cast from.
        Entry(spell.runeType, spell.title, copies.firstOrNull { it.slot != "protected" } ?: copies.firstOrNull(), spell, copies.size)
    }
} else carried.mapNotNull { item ->
    val equipment = item.equippableSlot != null
    // Equipment is never looked up as a rune, so an equippable item lands in Gear and never in
    // Runes.
    val rune = if (equipment) null else RuneSpell.forItem(item.itemType)
    // The else branch covers All, which keeps everything; Spells never reaches this branch.
    val keep = when (section) { Section.Loot -> !equipment && rune == null; Section.Gear -> equipment; Section.Runes -> rune != null; else -> true }
    // A dropped item becomes null here, and mapNotNull removes it.
    Entry(item.itemId, rune?.title ?: item.displayName, item, rune).takeIf { keep }
}

@Composable
fun FieldPack(inventory: InventoryState, ready: Boolean,
              onEquipment: (String) -> Unit, onUse: (String) -> Unit, onDismiss: () -> Unit,
              onDialogView: ((View) -> Unit)? = null, showHeader: Boolean = false,
              isPortrait: Boolean = false, showFooter: Boolean = false,
              values: PaddingValues = PaddingValues(0.dp), onBack: (() -> Unit)? = null) {
    // Portrait mode returns before any state below is remembered, so this layout's section and
    // selection are not created in that branch.
    if (isPortrait) { PortraitFieldPack(inventory, ready, onEquipment, onUse, onDismiss, onDialogView, showHeader, true, showFooter, values, onBack); return }
    // Saveable, so the section and selection survive configuration changes.
    var section by rememberSaveable { mutableStateOf(Section.All) }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Only unequipped items count. They sort by name, then unprotected before protected (false
    // sorts first), then itemId, which gives equal names a stable order. The list is rebuilt only
    // when inventory.items changes.
    val carried = remember(inventory.items) {
        inventory.items.values.filter { it.equippedSlot == null }.sortedWith(compareBy<ServerInventoryItem>({ it.displayName }, { it.slot == "protected" }, { it.itemId }))
    }
    val list = remember(section, carried) { packEntries(section, carried) }
    // A stored id that is absent from this section falls back to the first entry. The result is
    // null when the section is empty.
    val selected = list.firstOrNull { it.key == selectedId } ?: list.firstOrNull()
    // maxWidth and maxHeight are measured inside the safe-drawing insets and passed on so the
    // dialog can size itself.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // Turning off the platform default width lets the content choose its own width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            FieldPackDialogContent(
                onDialogView = onDialogView,
                maxWidth = maxWidth,
                maxHeight = maxHeight,
                onDismiss = onDismiss,
                ready = ready,
                selected = selected,
                carried = carried,
                section = section,
                onSection = { section = it },
                selectedId = selectedId,
                onSelected = { selectedId = it },
                list = list,
                onEquipment = onEquipment,
                onUse = onUse,
            )
        }
    }
}

@Composable private fun PackGrid(list: List<Entry>, selectedId: String?, onSelected: (String) -> Unit, modifier: Modifier) {
    // Adaptive fits as many cells of at least 74dp as possible. For example, 390dp of inner width
    // with 5dp gaps gives (390+5)/(74+5) = 5 columns.
    LazyVerticalGrid(GridCells.Adaptive(74.dp), modifier.background(ClassicShellColors.iron).border(1.dp, rim), contentPadding = PaddingValues(5.dp), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        // Keys must be unique within the list. Spell keys and item keys never share a section.
        items(list, key = { it.key }) { PackGridItem(it, selectedId, onSelected) }
    }
}

@Composable private fun ItemDetails(entry: Entry, onEquipment: (String) -> Unit, onUse: (String) -> Unit, onDismiss: () -> Unit, modifier: Modifier) {
    val item = entry.item
    val equip = item?.equippableSlot
    // Maps the raw slot string to an EquipmentSlot for its title. If no slot matches, the raw
    // string is shown.
    val slot = EquipmentSlot.entries.firstOrNull { it.slot == equip }
    // Only Spells entries carry copies, so a rune reached through Runes or All reads "Consumable
    // rune".
    val category = when {
        entry.copies != null -> "Rune spell"
        entry.spell != null -> "Consumable rune"
        else -> slot?.title ?: equip ?: if (item != null && isUsablePackItem(item.itemType)) "Supply" else "Loot"
    }
    // Keying on the entry discards the remembered scroll state, so each newly selected item starts
    // at the top.
    key(entry.key) {
    Column(modifier.verticalScroll(rememberScrollState()).padding(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(category, color = brass, fontSize = 12.sp)
        Text(entry.label, color = ClassicShellColors.text, fontFamily = FontFamily.Serif, fontSize = 21.sp, lineHeight = 24.sp)
        entry.spell?.let { Text(it.effect, color = ClassicShellColors.mutedText, fontSize = 14.sp) }
        entry.copies?.let { Text("$it in pack · uses 1 rune", color = ClassicShellColors.mutedText, fontSize = 12.sp) }
        if (item?.slot == "protected") Text("Protected item", color = brass, fontSize = 12.sp)
        when {
            // Equipping leaves the dialog open, and the 44dp minimum height keeps the button an
            // adequate touch target.
            item != null && equip != null -> TextButton({ onEquipment(item.itemId) }, Modifier.heightIn(min = 44.dp)) { Text("Equip", color = brass, fontWeight = FontWeight.Bold) }
            // A spell with no copies has a null item, so its button is disabled and muted. A
            // successful use or cast also closes the dialog.
            entry.spell != null || (item?.let { isUsablePackItem(it.itemType) } == true) -> TextButton({ item?.let { onUse(it.itemId); onDismiss() } }, Modifier.heightIn(min = 44.dp), enabled = item != null) { Text(entry.spell?.let { "Cast ${it.title}" } ?: "Use item", color = if (item == null) ClassicShellColors.mutedText else brass, fontWeight = FontWeight.Bold) }
        }
    }
    }
}
