package com.ralvenia.client.ui.components.hud

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class GameHUD1_13_1 (
    private val repGold: @Composable ((Modifier) -> Unit)?
) {
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        repGold?.invoke(Modifier.testTag("GameHUD_RepGold"))
    }
}
