/*
 * Puts an item 16dp in from the parent's end with its bottom 8dp above actionsRef's top, which
 * stacks it over the actions on the end side.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal class GameHUDWhyConstraints(
    private val actionsRef: androidx.constraintlayout.compose.ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(
            anchor = constrainAs.parent.end,
            margin = 16.dp
        )
        constrainAs.bottom.linkTo(
            anchor = actionsRef.top,
            margin = 8.dp
        )
    }
}
