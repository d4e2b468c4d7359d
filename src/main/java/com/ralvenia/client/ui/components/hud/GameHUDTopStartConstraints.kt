/*
 * Pins an element to the parent's top-start corner, inset 16 dp from both the start edge and the
 * top edge.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

private object GameHUDTopStartConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start, 16.dp)
            top.linkTo(parent.top, 16.dp)
        }
    }
}
