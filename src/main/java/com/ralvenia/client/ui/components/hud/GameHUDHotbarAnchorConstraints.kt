/*
 * Centres an element horizontally by linking both its start and end to the parent's edges, and
 * rests its bottom 10 dp above the referenced element's top.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class GameHUDHotbarAnchorConstraints(private val dpadRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(dpadRef.top, 10.dp)
        }
    }
}
