/*
 * Pins a ConstraintLayout child to the parent's bottom-start corner, the spot GameHUDKt6 also
 * gives the dpad.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object GameHUDBottomStartConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // Start links to the parent's start, so in right-to-left layouts the 16dp margin is on the
        // right.
        constrainScope.start.linkTo(
            anchor = constrainScope.parent.start,
            margin = 16.dp
        )
        constrainScope.bottom.linkTo(
            anchor = constrainScope.parent.bottom,
            margin = 32.dp
        )
    }
}
