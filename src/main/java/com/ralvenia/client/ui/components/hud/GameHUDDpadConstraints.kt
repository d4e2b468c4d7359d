/*
 * Places an element right after a referenced element, its start touching that element's end with
 * no margin and their bottom edges aligned.
 */
package com.ralvenia.client.ui.components.hud

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class GameHUDDpadConstraints(private val dpadRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(dpadRef.end)
            bottom.linkTo(dpadRef.bottom)
        }
    }
}
