/*
 * Holds a width and height in Dp, usable within this module.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.Dp

internal data class SizeDp(
    val width: Dp,
    val height: Dp,
)
