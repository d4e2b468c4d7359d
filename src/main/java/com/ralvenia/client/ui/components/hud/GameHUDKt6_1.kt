/*
 * GameHUDKt6's SideEffect runs this after composition. It snapshots the scope's constraints and
 * either seeds the shared start and end states or queues the snapshot on the channel, matching
 * GameHUDKt1_1 line for line.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

internal class GameHUDKt6_1(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: kotlinx.coroutines.channels.Channel<androidx.constraintlayout.compose.RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val rawConstraintSet = RawConstraintSet(
            scope.containerObject.clone()
        )
        // The first pass seeds both states; later constraint sets are sent to the channel
        if (start.value == null || end.value == null) {
            start.value = rawConstraintSet
            // After the seeding pass, both states hold the same snapshot instance.
            end.value = start.value
        } else {
            channel.trySend(rawConstraintSet)
        }
    }
}
