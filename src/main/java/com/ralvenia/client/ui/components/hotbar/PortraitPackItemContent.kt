/*
 * Draws one square grid cell for a portrait entry: a dark framed background, a nine-slice cell
 * texture, and either an item icon or a text glyph on top. Selection is decided by key, and it
 * switches the border, the texture and the semantics selected flag. A tap passes the entry to
 * onSelect.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.ui.theme.UiTextures
import com.ralvenia.client.ui.theme.NineSliceBox

@Composable
internal fun LazyGridItemScope.PortraitPackItem(
  entry: PortraitEntry,
  selectedEntry: PortraitEntry,
  gold: Color,
  textures: UiTextures,
  section: PortraitSection,
  onSelect: (PortraitEntry) -> Unit,
) {
  // Keys are compared rather than the entries themselves, so a different instance with the same
  // key still counts as selected.
  val selected = selectedEntry.key == entry.key
  // A selected cell gets a 2 dp gold border, and any other cell a 1 dp grey one.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .aspectRatio(1f)
      .background(Color(0xFF242622))
      .border(if (selected) 2.dp else 1.dp, if (selected) gold else Color(0xFF55574E))
      .semantics {
        this.selected = selected
        contentDescription = entry.accessibilityLabel()
      }
      .clickable(role = Role.Button) { onSelect(entry) },
    contentAlignment = Alignment.Center,
  ) {
    // The texture fills the whole cell and is drawn before the icon or glyph, so it stays behind
    // them.
    NineSliceBox(
      texture = if (selected) textures.hudThumbCellSelected else textures.hudThumbCell,
      slice = textures.hudThumbSlice,
      modifier = Modifier.matchParentSize(),
      fillCenter = true,
    ) {}
    // Equipment entries without a sprite fall back to the glyph.
    if (entry.item != null && entry.spell == null && (section != PortraitSection.Equipment || entry.item.iconSpriteId != null)) {
      // An entry that has both an item and a spell goes to the glyph branch instead.
      ItemIcon(item = InventoryToHotbarMapper.toHotbarItem(entry.item))
    } else {
      Text(entry.glyph, color = gold, fontSize = 24.sp)
    }
  }
}
