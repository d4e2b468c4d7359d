/*
 * Pins an element to the parent's bottom-end corner, 16 dp in from the end edge and 32 dp up from
 * the bottom.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

private object GameHUDBottomEndConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            end.linkTo(parent.end, 16.dp)
            bottom.linkTo(parent.bottom, 32.dp)
        }
    }
}
