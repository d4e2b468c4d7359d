/*
 * Renders the optional hotbar slot inside an animated-visibility scope, tagged "GameHUD_Hotbar"
 * for tests; a null slot draws nothing.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

private class GameHUDHotbarVisibility(private val hotbar: (@Composable (Modifier) -> Unit)?) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        hotbar?.invoke(Modifier.testTag("GameHUD_Hotbar"))
    }
}
