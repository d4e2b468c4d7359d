/*
 * Renders a fixed uppercase cancel caption in bold, callable only from row content via its
 * RowScope receiver.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.DropConfirmationCancelLabel() {
    Text("CANCEL", fontWeight = FontWeight.Bold)
}
