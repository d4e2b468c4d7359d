/*
 * Drives `HudPadHold` from coroutines using uptime milliseconds. After each call, it copies the
 * logic's direction and stop flag into Compose state and turns the returned schedule into one
 * coroutine job. At most one job is live, because `arm` cancels the previous one. The loop sends,
 * then waits the returned interval, until the logic returns null.
 */
package com.ralvenia.client.ui.components

import android.os.SystemClock

import androidx.compose.runtime.MutableState

import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.ui.render.MovementTiming

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Thin Compose scheduler around [HudPadHold]. All send timing, direction, and stop behavior
 * lives in the pure class.
 */
internal class HudPadRepeat(
    private val onMove: () -> (Direction) -> Unit,
    private val onStop: () -> (() -> Unit)?,
    private val scope: CoroutineScope,
    val direction: MutableState<Direction?>,
    val stopHeld: MutableState<Boolean>,
) {
    /**
     * The callback providers are read on every send, so the latest lambdas are used. The 130 ms
     * here matches the re-arm delay in `dispatch`.
     */
    private val logic = HudPadHold(
        repeatMs = MovementTiming.MOVE_REPEAT_MS,
        onMove = { dir -> onMove().invoke(dir) },
        onStop = { onStop()?.invoke() },
    )
    private var job: Job? = null

    fun apply(hit: HudPadHit) {
        dispatch(logic.apply(hit, SystemClock.uptimeMillis()))
    }

    fun release() {
        dispatch(logic.release())
    }

    private fun dispatch(schedule: HudPadSchedule) {
        direction.value = logic.direction
        stopHeld.value = logic.stopHeld
        when {
            // Keep with no live job, for example after the loop ended, restarts the repeat so a
            // held direction keeps sending.
            schedule == HudPadSchedule.Keep && job?.isActive != true && logic.direction != null -> {
                arm(MovementTiming.MOVE_REPEAT_MS)
            }
            schedule is HudPadSchedule.Arm -> arm(schedule.delayMs)
            schedule == HudPadSchedule.Cancel -> {
                job?.cancel()
                job = null
            }
        }
    }

    private fun arm(delayMs: Long) {
        job?.cancel()
        job = scope.launch {
            if (!isActive) return@launch
            // The first wait uses the delay from the schedule; after that, each wait uses the
            // interval returned by the logic.
            delay(delayMs)
            while (true) {
                val next = logic.onDelayElapsed(SystemClock.uptimeMillis()) ?: break
                if (!isActive) break
                delay(next)
            }
        }
    }
}
