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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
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
 * buttons. The grid cells, the shared labels and the portrait sheet use it too.
 */
internal val rim = Color(0xFF856A48)
internal val lining = Color(0xFF211C18)
internal val leather = Color(0xFF433529)
internal val brass = Color(0xFFD9B77D)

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
              safeInsets: PaddingValues = PaddingValues(0.dp), onBack: (() -> Unit)? = null) {
    // Portrait mode returns before any state below is remembered, so this layout's section and
    // selection are not created in that branch.
    if (isPortrait) { PortraitFieldPack(inventory, ready, onEquipment, onUse, onDismiss, onDialogView, showHeader, true, showFooter, safeInsets, onBack); return }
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
                onSelected = { selectedId = it },
                list = list,
                onEquipment = onEquipment,
                onUse = onUse,
            )
        }
    }
}

/**
 * The dialog's body, sized to the safe area FieldPack measured: a title row with the carried count
 * and Close, one tab per section, then the grid beside the selected entry's details, or a waiting
 * text until the inventory is ready. The grid highlights the resolved selection, so a stored id
 * that is absent from the section highlights the first entry, as the details show it.
 */
@Composable private fun FieldPackDialogContent(
    onDialogView: ((View) -> Unit)?, maxWidth: Dp, maxHeight: Dp, onDismiss: () -> Unit, ready: Boolean,
    selected: Entry?, carried: List<ServerInventoryItem>, section: Section, onSection: (Section) -> Unit,
    onSelected: (String?) -> Unit, list: List<Entry>, onEquipment: (String) -> Unit, onUse: (String) -> Unit,
) {
    // Inside the Dialog this is the dialog window's own view.
    val view = LocalView.current
    LaunchedEffect(view) { onDialogView?.invoke(view) }
    Column(Modifier.size(maxWidth, maxHeight).background(lining).border(2.dp, rim).padding(10.dp).testTag("FieldPack"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Field Pack", Modifier.weight(1f), color = brass, fontFamily = FontFamily.Serif, fontSize = 21.sp)
            Text("${carried.size} carried", color = ClassicShellColors.mutedText, fontSize = 12.sp)
            TextButton(onDismiss, Modifier.heightIn(min = 44.dp).testTag("FieldPack_Close"), content = FieldPackLabels.closeLabel)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Section.entries.forEach { tab ->
                val active = tab == section
                Box(
                    Modifier.weight(1f).heightIn(min = 44.dp).background(if (active) leather else ClassicShellColors.iron).border(1.dp, if (active) brass else rim)
                        .semantics { this.selected = active }.clickable(role = Role.Tab) { onSection(tab) }.testTag("FieldPack_Tab_${tab.name}"),
                    contentAlignment = Alignment.Center,
                ) { Text(tab.name, color = if (active) brass else ClassicShellColors.text, fontSize = 13.sp) }
            }
        }
        when {
            !ready -> Text("Waiting for inventory…", color = ClassicShellColors.mutedText, modifier = Modifier.padding(16.dp))
            // Spells always lists every rune spell, so only the item sections can be empty.
            selected == null -> Text(if (section == Section.Runes) "No runes carried." else "Nothing carried here.", color = ClassicShellColors.mutedText, modifier = Modifier.padding(16.dp))
            else -> Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                PackGrid(list, selected.key, onSelected, Modifier.weight(1.6f).fillMaxHeight())
                ItemDetails(selected, onEquipment, onUse, onDismiss, Modifier.weight(1f).fillMaxHeight())
            }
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
