/*
 * Pins an element to the parent's bottom-start corner, 16 dp in from the start edge and 32 dp up
 * from the bottom.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

private object GameHUDSimpleStartBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start, 16.dp)
            bottom.linkTo(parent.bottom, 32.dp)
        }
    }
}
