/*
 * Draws an item name as a single text line, left-aligned and vertically centered in the enclosing
 * box.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralvenia.client.ui.components.window.windowText

/** Item name in the pickup window, with underscores shown as spaces. */
internal class PickupWindowTitle(
    private val itemName: String,
) {
    @Composable
    operator fun invoke(
        scope: BoxScope,
    ) {
        // Every underscore is replaced, so iron_short_sword reads iron short sword. The alignment
        // needs the caller's BoxScope.
        Text(text = itemName.replace('_', ' '), modifier = with(scope) { Modifier.align(Alignment.CenterStart) }, color = windowText)
    }
}
