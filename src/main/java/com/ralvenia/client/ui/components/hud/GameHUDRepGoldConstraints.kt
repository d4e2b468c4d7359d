/*
 * Places an item 16dp past healthRef's end and 16dp down from the parent's top, so it sits on the
 * end side of that reference.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal class GameHUDRepGoldConstraints(
    private val healthRef: androidx.constraintlayout.compose.ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(
            anchor = healthRef.end,
            margin = 16.dp
        )
        constrainAs.top.linkTo(
            anchor = constrainAs.parent.top,
            margin = 16.dp
        )
    }
}
