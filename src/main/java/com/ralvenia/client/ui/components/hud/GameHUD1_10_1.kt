package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal class GameHUD1_10_1(
    private val actionsRef: androidx.constraintlayout.compose.ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    /**
     * Keeps 16 dp from the end edge and sits 8 dp above the actions, so it moves together with the
     * actions block.
     */
    override fun invoke(loopingConstrainScope: ConstrainScope) {
        loopingConstrainScope.end.linkTo(
            anchor = loopingConstrainScope.parent.end,
            margin = 16.dp
        )
        loopingConstrainScope.bottom.linkTo(
            anchor = actionsRef.top,
            margin = 8.dp
        )
    }
}
