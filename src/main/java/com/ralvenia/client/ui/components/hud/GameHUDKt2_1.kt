/*
 * Works as a placement block: it passes the placement scope and the captured measurables to the
 * measurer's performLayout, which positions them from its solved constraints.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

internal class GameHUDKt2_1(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(
            placementScope,
            measurables
        )
    }
}
