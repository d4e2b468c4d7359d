/*
 * Composable content for a HUD ConstraintLayout. It resets the layout scope, creates three
 * references and lays out the dpad slot at bottom-start, a 1dp-high spacer of width deadZone after
 * it, and the actions slot from the spacer to bottom-end. contentTracker and compositionSource are
 * written before any child is emitted. After each successful composition, a remembered
 * GameHUDKt6_1 snapshots the resulting constraints into the shared start and end states or onto
 * the channel.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

internal class GameHUDKt6(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<androidx.constraintlayout.compose.CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: kotlinx.coroutines.channels.Channel<androidx.constraintlayout.compose.RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val dpad: @Composable ((Modifier) -> Unit),
    private val deadZone: Dp,
    private val actions: @Composable ((Modifier) -> Unit)
){
    @Composable
    operator fun invoke() {
        contentTracker.value = Unit
        // Only an Unknown source is upgraded to Content; any other recorded value is kept.
        if (compositionSource.value == androidx.constraintlayout.compose.CompositionSource.Unknown) {
            compositionSource.value = androidx.constraintlayout.compose.CompositionSource.Content
        }
        // Clears the references from the previous pass, so createRefs starts over and hands out
        // the set in the same order each time.
        scope.reset()
        with(scope) {
            // The destructuring order fixes the roles: the first ref is the dpad, the second the
            // dead zone, the third the actions.
            val (dpadRef, deadZoneRef, actionsRef) = scope.createRefs()

            // Inside the constrainAs blocks, start and end are the constrain scope's anchors, not
            // this class's start and end states.
            dpad(Modifier.constrainAs(dpadRef) {
                start.linkTo(parent.start, margin = 16.dp); bottom.linkTo(
                parent.bottom,
                margin = 32.dp
            )
            })

            // The spacer links top and bottom to the parent, so it is centred vertically. Its
            // width puts deadZone of space between the dpad's end and the actions' start anchor:
            // with deadZone 24.dp and the dpad ending at 96dp, that anchor sits at 120dp.
            Spacer(Modifier.width(deadZone).height(1.dp).testTag("GameHUD_DeadZone").constrainAs(deadZoneRef) {
                start.linkTo(dpadRef.end); top.linkTo(parent.top); bottom.linkTo(parent.bottom)
            })

            // With both ends linked, the actions slot lies between the dead zone's end and 16dp
            // before the parent end. When it is narrower than that span, ConstraintLayout's
            // default bias centres it.
            actions(Modifier.constrainAs(actionsRef) {
                start.linkTo(deadZoneRef.end); end.linkTo(parent.end, margin = 16.dp); bottom.linkTo(parent.bottom, margin = 32.dp)
            })
        }

        // SideEffect runs after each successful composition. remember, keyed on scope and channel,
        // reuses one callback. Because start and end are not keys, that callback keeps the states
        // it was first built with.
        SideEffect (
            remember(scope, channel) {
                GameHUDKt6_1(
                    scope = scope,
                    start = start,
                    end = end,
                    channel = channel
                )
            }
        )
    }
}
