/*
 * Spans an element from the end of a referenced element to 16 dp short of the parent's end, and
 * rests it 32 dp above the parent's bottom.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class GameHUDSimpleSpacerConstraints(private val spacerRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            // No margin is given, so the element begins exactly where spacerRef ends.
            start.linkTo(spacerRef.end)
            end.linkTo(parent.end, 16.dp)
            bottom.linkTo(parent.bottom, 32.dp)
        }
    }
}
