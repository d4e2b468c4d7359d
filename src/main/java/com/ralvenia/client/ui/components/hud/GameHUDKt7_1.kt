/*
 * Placement block identical to GameHUDKt2_1: it hands the placement scope and the captured
 * measurables to the measurer's performLayout, which places them from its solved constraints.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer
import androidx.compose.ui.layout.Measurable

internal class GameHUDKt7_1 (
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
