/*
 * Holds a width and height in Dp, usable only within this file.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.Dp

private data class SizeDp(
    val width: Dp,
    val height: Dp,
)
