/*
 * Renders the optional menu slot inside an animated-visibility scope, tagged "GameHUD_Menu" for
 * tests; a null slot draws nothing.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

private class GameHUDMenuVisibility(private val menu: (@Composable (Modifier) -> Unit)?) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        menu?.invoke(Modifier.testTag("GameHUD_Menu"))
    }
}
