/*
 * Holds the pad's direction and decides when move and stop callbacks fire, with no timers of its
 * own. Each hit returns a schedule that tells the caller to keep, arm or cancel a timer, and the
 * caller reports the timer back through `onDelayElapsed`. Sends within one repeat interval are
 * coalesced.
 */
package com.ralvenia.client.ui.components

import com.ralvenia.client.protocol.Direction

/**
 * HUD walk pad hold logic: direction tracking, coalesced send scheduling, and stop-on-release.
 */
class HudPadHold(
    private val repeatMs: Long,
    private val onMove: (Direction) -> Unit,
    private val onStop: () -> Unit,
) {
    var direction: Direction? = null
        private set
    var stopHeld: Boolean = false
        private set

    /**
     * This flag is true while a repeat cycle is expected.
     */
    private var armed = false
    private var lastSentAt = 0L

    fun apply(hit: HudPadHit, now: Long): HudPadSchedule = when (hit) {
        is HudPadHit.Move -> hold(hit.direction, now)
        HudPadHit.Stop -> clear(showStop = true)
        HudPadHit.Outside -> clear(showStop = false)
    }

    fun release(): HudPadSchedule = clear(showStop = false)

    /**
     * Returns the next delay, or null to end the repeat loop once the hold is cleared.
     */
    fun onDelayElapsed(now: Long): Long? {
        val moved = direction
        if (!armed || moved == null) return null
        onMove(moved)
        lastSentAt = now
        return repeatMs
    }

    private fun hold(dir: Direction, now: Long): HudPadSchedule {
        stopHeld = false
        // The same direction while armed is a no-op, so that moving within one cell does not
        // resend.
        if (direction == dir && armed) return HudPadSchedule.Keep
        direction = dir
        armed = true
        // A direction change inside the interval waits for the rest of it instead of sending at
        // once.
        val delay = moveSendDelayMs(now, lastSentAt, repeatMs)
        if (delay == 0L) {
            onMove(dir)
            lastSentAt = now
            return HudPadSchedule.Arm(repeatMs)
        }
        return HudPadSchedule.Arm(delay)
    }

    private fun clear(showStop: Boolean): HudPadSchedule {
        // Stop only fires if something was being held, so repeated Stop or release calls do not
        // call it again.
        val wasMoving = direction != null || armed
        direction = null
        armed = false
        stopHeld = showStop
        if (wasMoving) onStop()
        return HudPadSchedule.Cancel
    }
}
