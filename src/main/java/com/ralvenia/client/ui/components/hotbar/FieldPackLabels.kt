/*
 * Holds the Close and Equip text labels, drawn in brass, as shared values for any slot that takes
 * RowScope content.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable button labels for the field pack.
 */
object FieldPackLabels {
    /**
     * As a property, every use refers to the same lambda object.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Close", color = brass)
    }

    internal val equipLabel: @Composable RowScope.() -> Unit = {
        Text("Equip", color = brass)
    }
}
