package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.ui.theme.ClassicShellColors

/** The pack grid's cell for [entry]; a tap reports the entry's key to [onSelected]. */
@Composable
internal fun LazyGridItemScope.PackGridItem(entry: Entry, selectedId: String?, onSelected: (String) -> Unit) =
  PackGridItemContent(listOf(entry), 0, selectedId) { onSelected(it.key) }

/** Grid cell for one backpack entry: spell glyph, equipment or item icon, label and badges. */
@Composable
@Suppress("LongMethod")
internal fun LazyGridItemScope.PackGridItemContent(
  items: List<Entry>,
  index: Int,
  selectedKey: String?,
  select: (Entry) -> Unit,
) {
  // The index must lie within items or this throws, so the grid must size itself from the same
  // list.
  val entry = items[index]
  // Selection is by key equality, so any entries sharing a key all highlight together.
  val selected = entry.key == selectedKey
  val leatherColour = if (selected) Color(0xFF584633) else Color(0xFF39312A)
  val liningColour = if (selected) leather else lining
  // A non-null copies count marks the entry as a spell for its test tag, whatever its spell or
  // item fields hold.
  val keyPrefix = if (entry.copies == null) "Backpack_Item_" else "Backpack_Spell_"
  // Background and border come before padding so they cover the whole cell, and clickable also
  // sits before padding so the padded margin still responds to taps.
  Column(
    Modifier
      .fillMaxWidth()
      .heightIn(min = 78.dp)
      .background(Brush.verticalGradient(listOf(leatherColour, liningColour)))
      .border(1.dp, if (selected) brass else rim)
      .semantics { this.selected = selected }
      .clickable(
        role = Role.Button,
      ) {
        // The whole entry is passed back rather than its index, so the caller can match it by key.
        select(entry)
      }
      .testTag("$keyPrefix${entry.key}")
      .padding(4.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Equipment slot whose id matches the item's equippable slot, if any
    val slot =
      EquipmentSlot.entries.firstOrNull { slot -> slot.slot == entry.item?.equippableSlot }
    // Precedence runs spell glyph, then equipment icon, then plain item icon, and an entry with
    // none of these shows only its label.
    if (entry.spell != null) {
      Text(entry.spell.glyph, color = ClassicShellColors.rune, fontSize = 23.sp)
    } else if (slot != null) {
      EquipmentIcon(slot, entry.item, 32.dp)
    } else if (entry.item != null) {
      ItemIcon(InventoryToHotbarMapper.toHotbarItem(entry.item))
    }
    Text(
      entry.label,
      color = ClassicShellColors.text,
      fontSize = 12.sp,
      textAlign = TextAlign.Center,
      lineHeight = 14.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 2,
    )
    // For example, copies of 3 renders the badge "×3".
    if (entry.copies != null) {
      Text("×${entry.copies}", color = brass, fontSize = 12.sp)
    }
    // Only entries without copies whose item slot is exactly "protected" get this badge, so spells
    // never show it.
    if (entry.copies == null && entry.item?.slot == "protected") {
      Text("Protected", color = brass, fontSize = 11.sp)
    }
  }
}
