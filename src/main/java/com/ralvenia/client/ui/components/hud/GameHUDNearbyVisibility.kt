/*
 * Content for an AnimatedVisibility that holds the optional nearby slot, tagged GameHUD_Nearby for
 * tests; a null slot emits nothing, so the container is left empty.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class GameHUDNearbyVisibility (
    private val nearby: @Composable ((Modifier) -> Unit)?
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        nearby?.invoke(Modifier.testTag("GameHUD_Nearby"))
    }
}
