/*
 * Holds one shared composable lambda that draws a gold "MENU" bitmap label at the vertical center
 * of a Box's start edge.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.theme.BitmapText

internal object PhoneWindowsLabels {

    /**
     * The BoxScope receiver is needed because align is only available inside a Box.
     */
    internal val menuLabel: @Composable BoxScope.() -> Unit = {
        BitmapText(
            text = "MENU",
            modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.CenterStart),
            color = windowGold
        )
    }

}
