/*
 * Renders one cell of the portrait pack grid by index, as a bordered, clickable column that shows
 * an item icon or a glyph, then the label and an optional count. The highlight is judged against
 * selectedEntry, but a click writes to selectedKey. So the highlight moves only once this object
 * is built again with the new entry. The section state decides whether equipment without a sprite
 * falls back to the glyph. PortraitFieldPackGridItem builds it for one cell on every composition.
 */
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.ui.theme.ClassicShellColors

/** The wide portrait sheet's grid cell for [cell]; a tap writes its key to [selectedKey]. */
@Composable
internal fun LazyGridItemScope.PortraitFieldPackGridItem(
    cell: PortraitEntry,
    selectedEntry: PortraitEntry,
    gold: Color,
    edge: Color,
    selectedKey: MutableState<String?>,
    section: MutableState<PortraitSection>,
) = PortraitFieldPackItemContent(listOf(cell), selectedEntry, gold, edge, selectedKey, section).invoke(this, 0)

private class PortraitFieldPackItemContent(
    private val items: List<PortraitEntry>,
    private val selectedEntry: PortraitEntry,
    private val gold: Color,
    private val edge: Color,
    private val selectedKey: MutableState<String?>,
    private val section: MutableState<PortraitSection>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        with(scope) {
            val cell = items[index]
            // Matching is by key, so a different entry object with the same key still counts as
            // selected.
            val selected = selectedEntry.key == cell.key
            // Each cell is at least 72 dp tall even when its content is shorter, and the
            // background and border both turn gold-toned when selected.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 72.dp)
                        .background(if (selected) Color(0xFF383E34) else Color(0xFF242622))
                        .border(1.dp, if (selected) gold else edge)
                        .semantics(mergeDescendants = false) {
                            this.selected = selected
                        }
                        .clickable(role = Role.Button) {
                            // Only the key is written here; the section state is left as it is.
                            selectedKey.value = cell.key
                        }
                        .padding(3.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Equipment entries without an icon sprite fall back to the glyph.
                if (cell.item != null && cell.spell == null && (section.value != PortraitSection.Equipment || cell.item.iconSpriteId != null)) {
                    // Outside Equipment, this branch is taken for any item that is not a spell. In
                    // Equipment, it is taken only when the item has an iconSpriteId.
                    ItemIcon(item = InventoryToHotbarMapper.toHotbarItem(cell.item))
                } else {
                    // Glyphs are gold for spells and muted for everything else.
                    Text(cell.glyph, color = if (cell.spell !=
                        null
                    ) {
                            gold
                        } else {
                            ClassicShellColors.mutedText
                        }, fontSize = 23.sp)
                }
                // The label always shows, in both the icon and the glyph case.
                Text(cell.label, color = ClassicShellColors.text, fontSize = 12.sp)
                // The count line appears only when count is non-null, so a count of 0 still shows
                // as ×0.
                cell.count?.let { Text("×$it", color = gold, fontSize = 12.sp) }
            }
        }
    }
}
