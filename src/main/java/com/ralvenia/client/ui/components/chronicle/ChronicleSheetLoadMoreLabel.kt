/*
 * Renders a fixed uppercase load-more caption, callable only from row content via its RowScope
 * receiver.
 */
package com.ralvenia.client.ui.components.chronicle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.ChronicleSheetLoadMoreLabel() {
    Text("LOAD MORE", fontWeight = FontWeight.Medium)
}
