/*
 * Tracks move requests awaiting server replies in a first-in, first-out queue, each holding an
 * optional predicted tile and its send time. Sends append entries. onMoveResult pops the oldest
 * entry and compares its tile with the server's, while onSelfMoved accepts any pending tile. A
 * failure, map change, mismatch or timeout clears every tile but keeps the entries, so later
 * replies still pair with their requests.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Direction
import kotlin.collections.ArrayDeque

class MovePredictor(
    private val maxPending: Int = DEFAULT_MAX_PENDING,
    private val pendingTimeoutMs: Long = DEFAULT_PENDING_TIMEOUT_MS,
) {
    companion object {
        const val DEFAULT_MAX_PENDING = 3
        const val DEFAULT_PENDING_TIMEOUT_MS = 1_500L
    }

    private data class InFlight(val target: Pos?, val sentAtMs: Long)

    data class Pos(val x: Int, val y: Int)

    private val inFlight = ArrayDeque<InFlight>()

    val pendingCount: Int get() = inFlight.size

    val isPredicting: Boolean
        get() = inFlight.any { it.target != null }

    fun onSend(
        fromX: Int,
        fromY: Int,
        direction: Direction,
        nowMs: Long,
        walkable: (x: Int, y: Int) -> Boolean,
    ): Pos? {
        expire(nowMs)
        // No prediction once maxPending entries are queued or any entry lacks a target. With the
        // default of 3, a fourth request is queued unpredicted.
        val prediction = if (inFlight.size >= maxPending || inFlight.any { it.target == null }) {
            null
        } else {
            cardinalOffset(direction)?.let { delta ->
                val predicted = Pos(fromX + delta.x, fromY + delta.y)
                // An unwalkable cell yields null, and the attempt is still queued below.
                predicted.takeIf { walkable(predicted.x, predicted.y) }
            }
        }
        inFlight.addLast(InFlight(prediction, nowMs))
        return prediction
    }

    /** Registers an attempt that has no predicted target. */
    fun onSendUnpredicted(nowMs: Long) {
        expire(nowMs)
        inFlight.addLast(InFlight(null, nowMs))
    }

    fun onMoveResult(ok: Boolean, x: Int, y: Int, mapChanged: Boolean, nowMs: Long): Pos {
        expire(nowMs)
        val confirmed = Pos(x, y)
        // An empty queue means a reply with no matching request, so the server position is simply
        // returned.
        val completed = inFlight.removeFirstOrNull() ?: return confirmed
        if (!ok || mapChanged || completed.target != confirmed) {
            invalidatePredictions()
            return confirmed
        }
        // EN: Confirmed: keep showing the newest pending prediction, if there is one.
        // ES: Confirmada: muestra la prediccion pendiente mas reciente, si hay una.
        return inFlight.lastOrNull()?.target ?: confirmed
    }

    fun onSelfMoved(x: Int, y: Int, nowMs: Long): Pos? {
        expire(nowMs)
        if (!isPredicting) return Pos(x, y)
        // EN: Requires the confirmation to be one of the pending predictions.
        // ES: Exige que la confirmacion sea una prediccion pendiente.
        val confirmsPendingMove = inFlight.any { prediction ->
            prediction.target == Pos(x, y)
        }
        // Null signals that the position matches a pending target, so no correction is returned.
        if (confirmsPendingMove) return null
        invalidatePredictions()
        return Pos(x, y)
    }

    fun reset() {
        inFlight.clear()
    }

    private fun invalidatePredictions() {
        repeat(inFlight.size) { index ->
            if (inFlight[index].target != null) {
                inFlight[index] = inFlight[index].copy(target = null)
            }
        }
    }

    private fun expire(nowMs: Long) {
        var removed = false
        // Entries are appended in send order, so only the head can be the oldest. For example, an
        // entry sent at 1000 expires once nowMs passes 2500 with the default timeout.
        while (inFlight.isNotEmpty() && nowMs - inFlight.first().sentAtMs > pendingTimeoutMs) {
            inFlight.removeFirst()
            removed = true
        }
        if (removed) invalidatePredictions()
    }

    /**
     * Other directions get no offset, so they are never predicted.
     */
    private fun cardinalOffset(direction: Direction): Pos? = when (direction) {
        Direction.NORTH -> Pos(0, -1)
        Direction.SOUTH -> Pos(0, 1)
        Direction.EAST -> Pos(1, 0)
        Direction.WEST -> Pos(-1, 0)
        else -> null
    }
}
