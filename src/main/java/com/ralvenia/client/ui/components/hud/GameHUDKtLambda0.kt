/*
 * Captures every argument of a GameHUDSimple call and passes them on unchanged when invoked, so
 * the same HUD can be composed again from the stored values.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class GameHUDKtLambda0 (
    private val modifier: Modifier,
    private val mode: Int,
    private val deadZone: Dp,
    private val content0: @Composable ((Modifier) -> Unit),
    private val content1: @Composable (Modifier) -> Unit,
    private val content2: @Composable (Modifier) -> Unit,
    private val content3: @Composable (Modifier) -> Unit,
    private val content4: @Composable (Modifier) -> Unit,
    private val content5: @Composable (Modifier) -> Unit,
    private val content6: @Composable (Modifier) -> Unit,
    private val content7: @Composable (Modifier) -> Unit,
    private val content8: @Composable (Modifier) -> Unit
){
    @Composable
    operator fun invoke() {
        // Arguments are passed by position, so their order here must match GameHUDSimple's
        // parameter order, including the nine slots content0 to content8.
        GameHUDSimple(modifier, mode, deadZone, content0, content1, content2, content3, content4, content5, content6, content7, content8)
    }
}
