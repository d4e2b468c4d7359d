/*
 * Constrains an item 16dp in from the parent's start and 8dp below the bottom of healthRef, which
 * stacks it under that reference on the start side.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal class GameHUDNearbyConstraints(
    private val healthRef: androidx.constraintlayout.compose.ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(
            anchor = constrainAs.parent.start,
            margin = 16.dp
        )
        constrainAs.top.linkTo(
            anchor = healthRef.bottom,
            margin = 8.dp
        )
    }
}
