/*
 * Aligns an element beside a referenced element: its start links to that element's end with no
 * gap, and both share a bottom edge.
 */
package com.ralvenia.client.ui.components.hud

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class GameHUDSimpleDpadConstraints(private val dpadRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(dpadRef.end)
            bottom.linkTo(dpadRef.bottom)
        }
    }
}
