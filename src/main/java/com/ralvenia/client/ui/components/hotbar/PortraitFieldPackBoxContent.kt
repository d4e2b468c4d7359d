/*
 * Draws a pack sheet over the screen: a full-size tap catcher sits behind a right-aligned framed
 * column that holds a header, a row of section tabs and a body. The caller owns sectionState and
 * selectedKeyState and passes in entries plus the already resolved entry; tabs, grid tiles and the
 * narrow layout only write to those two states. The body is chosen in order: a waiting message
 * until ready, an empty message when entry is null, the single-column PortraitPackContent when
 * taller than wide, or otherwise a grid with a detail column. Equip and use actions are sent back
 * as item ids.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.isUsablePackItem
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.UiTextures

@Composable
internal fun BoxWithConstraintsScope.PortraitFieldPackBoxContent(
    onDismiss: () -> Unit,
    portraitBackpack: Boolean,
    safeInsets: PaddingValues,
    ink: Color,
    gold: Color,
    textures: UiTextures,
    ready: Boolean,
    entry: PortraitEntry?,
    entries: List<PortraitEntry>,
    selectedKeyState: MutableState<String?>,
    onEquipment: (String) -> Unit,
    onUse: (String) -> Unit,
    onSpellbook: () -> Unit,
    inventory: InventoryState,
    sectionState: MutableState<PortraitSection>,
    edge: Color,
) {
    // Compares the parent constraints, so a 400×800dp area is narrow and takes the single-column
    // layout, while 800×400dp takes the grid plus detail layout.
    val narrow = maxHeight > maxWidth

    // Tapping outside the sheet dismisses it.
     Spacer(
        Modifier
            .fillMaxSize()
            .clickable(onClick = onDismiss),
    )

     // Declared after the spacer, so it is drawn above it. Safe insets apply only to the backpack
     // variant, and the end gap grows to 34dp once the area is at least 700dp wide. Width is
     // capped at 536dp, so a 400dp-wide area yields a 376dp sheet after the 12dp side paddings.
     Column(
        modifier =
            Modifier
                .align(Alignment.CenterEnd)
                .padding(if (portraitBackpack) safeInsets else PaddingValues(0.dp))
                .padding(
                    start = 12.dp,
                    top = 12.dp,
                    end = if (maxWidth >= 700.dp) 34.dp else 12.dp,
                    bottom = 16.dp,
                ).widthIn(max = 536.dp)
                .fillMaxWidth()
                .fillMaxHeight()
                .background(ink)
                .border(1.dp, gold)
                .testTag("HudV2_PackSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
         NineSliceBox(
            texture = textures.hudPanelFrame ?: textures.panelFrame,
            slice = textures.hudPanelSlice.takeIf { textures.hudPanelFrame != null } ?: textures.panelSlice,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(5.dp),
            fillCenter = true,
        ) {
            // The header receives onDismiss too, so closing from there behaves like tapping
            // outside.
            PortraitFieldPackHeaderContent(textures, gold, inventory, onDismiss)
        }

         Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF111310)),
            horizontalArrangement = Arrangement.spacedBy(if (portraitBackpack) 8.dp else 3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The tab set depends on the variant. If sectionState holds a section missing from the
            // current list, no tab shows as active.
            val availableTabs =
                if (portraitBackpack) {
                    listOf(PortraitSection.All, PortraitSection.Loot, PortraitSection.Gear, PortraitSection.Runes, PortraitSection.Spells)
                } else {
                    listOf(PortraitSection.Equipment, PortraitSection.Items, PortraitSection.Runes, PortraitSection.Spells)
                }
            availableTabs.forEach { tab ->
                val active = tab == sectionState.value
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(48.dp)
                            .semantics { selected = active }
                            .clickable(role = Role.Tab) {
                                // Switching tabs also clears the selected key, so a selection made
                                // in the previous section is not carried into the new one.
                                sectionState.value = tab
                                selectedKeyState.value = null
                            },
                    contentAlignment = Alignment.Center,
                ) {
                     // matchParentSize sizes the frame to the 48dp box without driving its
                     // measurement. It comes before the Text, so the label draws on top of the
                     // chip.
                     NineSliceBox(
                        texture = if (active) textures.hudChipActive else textures.hudChipFrame,
                        slice = textures.hudChipSlice,
                        modifier = Modifier.matchParentSize(),
                        fillCenter = true,
                    ) {}
                     // The label is the enum constant's name exactly as declared.
                     Text(tab.name, color = if (active) gold else ClassicShellColors.text, fontSize = 12.sp, maxLines = 1)
                    if (active) {
                         // A 2dp gold bar across 70% of the tab's width marks the active tab
                         // alongside the gold text and the active chip bitmap.
                         Spacer(
                            Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth(0.7f)
                                .height(2.dp)
                                .background(gold),
                        )
                    }
                }
            }
        }

        // Readiness is checked before entry, so the empty message never shows while inventory is
        // still loading.
        if (!ready) {
             Text("Waiting for inventory…", color = ClassicShellColors.mutedText, modifier = Modifier.padding(16.dp))
        } else if (entry == null) {
             // Only Runes and Loot get their own wording; every other section falls back to the
             // generic empty text.
             Text(
                when (sectionState.value) {
                    PortraitSection.Runes -> "No runes carried. Visit the Rune Chandler in Rookguard."
                    PortraitSection.Loot -> "No loot carried."
                    else -> "Your pack is empty."
                },
                color = ClassicShellColors.mutedText,
                modifier = Modifier.padding(16.dp),
            )
        } else if (narrow) {
            // Selection from the narrow layout is written straight into selectedKeyState, the same
            // state that grid tiles update.
            PortraitPackContent(
                entries = entries,
                entry = entry,
                section = sectionState.value,
                onEntryChange = { selectedKeyState.value = it },
                onEquipment = onEquipment,
                onUse = onUse,
                onDismiss = onDismiss,
                onSpellbook = onSpellbook,
            )
        } else {
             Row(
                modifier = Modifier.fillMaxSize().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                 // Adaptive(60dp) fits as many columns of at least 60dp as the width allows. At
                 // the 536dp cap the row has 500dp after padding and spacing, the grid's 1.6
                 // weight gives it about 308dp, and with 5dp gaps that fits 4 columns (255dp) but
                 // not 5 (320dp).
                 LazyVerticalGrid(
                    columns = GridCells.Adaptive(60.dp),
                    modifier = Modifier.weight(1.6f),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // Keys come from PortraitEntry.key, so they must be unique within entries,
                    // because lazy grids reject duplicate keys.
                    items(entries, key = PortraitEntry::key) { tile ->
                        PortraitFieldPackGridItem(
                            tile,
                            entry,
                            gold,
                            edge,
                            selectedKeyState,
                            sectionState,
                        )
                    }
                }
                 // The detail column scrolls on its own, so long descriptions do not move the
                 // grid.
                 Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(start = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // entry.item can be null, so every use below is null-checked.
                    val item = entry.item
                    Text(
                        when (sectionState.value) {
                            // Only Equipment shows the entry label as its caption; the other
                            // sections use fixed wording.
                            PortraitSection.Equipment -> entry.label
                            PortraitSection.Runes -> "Consumable rune"
                            PortraitSection.Spells -> "Rune spell"
                            else -> "Item"
                        },
                        color = gold,
                        fontSize = 12.sp,
                    )
                    // The item's displayName replaces the label only for Equipment entries that
                    // have an item.
                    Text(
                        if (sectionState.value == PortraitSection.Equipment && item != null) item.displayName else entry.label,
                        color = ClassicShellColors.text,
                        fontSize = 21.sp,
                        fontFamily = FontFamily.Serif,
                    )
                    Text(entry.description, color = ClassicShellColors.mutedText, fontSize = 14.sp)
                    // The count line appears only when the entry carries a count.
                    entry.count?.let {
                        Text("$it in pack · uses 1 rune", color = ClassicShellColors.mutedText, fontSize = 12.sp)
                    }
                    // Matches the slot string exactly, so any other casing shows nothing.
                    if (item?.slot == "protected") Text("Protected item", color = gold, fontSize = 12.sp)
                    // Equipping takes precedence over using, so an item with an equippable slot
                    // never shows the use button. The non-null slot also proves item is non-null
                    // here.
                    if (item?.equippableSlot != null) {
                        TextButton(onClick = { onEquipment(item.itemId) }) {
                            PortraitFieldPackEquipButtonText(item, gold)
                        }
                    } else if (entry.spell != null || (item != null && isUsablePackItem(item.itemType))) {
                        // A spell title takes priority for the label, even when the entry also has
                        // an item.
                        val label = if (entry.spell != null) "Cast ${entry.spell.title}" else "Use item"
                        // A spell entry with no item still shows its Cast label, but the button is
                        // disabled because there is no item id to send.
                        TextButton(
                            enabled = item != null,
                            onClick = {
                                if (item != null) {
                                    // Using an item closes the sheet right after the callback,
                                    // while the equip button leaves it open.
                                    onUse(item.itemId)
                                    onDismiss()
                                }
                            },
                        ) {
                            PortraitFieldPackUseButtonText(label, item, gold, edge)
                        }
                    }
                }
            }
        }
    }
}
