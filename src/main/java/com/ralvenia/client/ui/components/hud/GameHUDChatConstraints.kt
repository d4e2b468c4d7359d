/*
 * Anchors an element to the parent's top edge with a 16 dp margin and picks its end anchor by
 * whether a chat toggle slot was given.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class GameHUDChatConstraints(
    private val chatToggle: (@Composable (Modifier) -> Unit)?,
    private val chatRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            // Sit next to the chat toggle when it is shown, otherwise against the parent's end
            if (chatToggle != null) {
                // Only whether the toggle is null is checked, and chatRef is used just in this
                // branch; the 8 dp gap keeps the element off the toggle's start.
                end.linkTo(chatRef.start, 8.dp)
            } else {
                end.linkTo(parent.end, 16.dp)
            }
            // The top link is the same in both branches, so a missing toggle changes only the
            // horizontal position.
            top.linkTo(parent.top, 16.dp)
        }
    }
}
