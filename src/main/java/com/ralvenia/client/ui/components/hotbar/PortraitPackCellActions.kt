/*
 * Two small function objects for one portrait pack cell. One sets the cell's selected state and
 * accessibility description, and the other reports the cell's key when it is clicked.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected

private class PortraitPackCellSemantics(
    private val active: Boolean,
    private val cell: PortraitEntry,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.selected = active
        // The cell's label also serves as its spoken description.
        receiver.contentDescription = cell.label
    }
}

private class PortraitPackCellClick(
    private val onSelect: (String) -> Unit,
    private val cell: PortraitEntry,
) : () -> Unit {
    override fun invoke() {
        // The callback gets the cell's key, not the entry itself.
        onSelect(cell.key)
    }
}
