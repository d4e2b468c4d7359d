/*
 * Decides whether living players' rune light and rune ward are active, and paints them.
 * rememberRuneTime gives a clock value that changes only when one of those effects expires.
 * Passing that value to hasRuneLight and hasRuneWard makes them flip at expiry without polling
 * every frame.
 */
package com.ralvenia.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * A null expiry counts as 0, so it is never active on a non-negative clock; dead players never
 * count.
 */
fun PlayerPublic.hasRuneLight(nowMs: Long): Boolean =
    status == PlayerStatus.ALIVE && (runeLightUntilMs ?: 0L) > nowMs

fun PlayerPublic.hasRuneWard(nowMs: Long): Boolean =
    status == PlayerStatus.ALIVE && (runeWardUntilMs ?: 0L) > nowMs

/** Current time that updates each time a rune effect of a living player expires. */
@Composable
fun rememberRuneTime(
    me: PlayerPublic?,
    others: List<PlayerPublic>,
    nowMs: () -> Long = System::currentTimeMillis,
): Long {
    // Only living players' expiry times are collected, deduplicated by the set and sorted
    // ascending, and recomputed only when me or others change.
    val deadlines = remember(me, others) {
        buildSet {
            fun addActor(row: PlayerPublic?) {
                if (row == null || row.status != PlayerStatus.ALIVE) return
                row.runeLightUntilMs?.let(::add)
                row.runeWardUntilMs?.let(::add)
            }

            addActor(me)
            others.forEach(::addActor)
        }.sorted()
    }
    // Keying on the list restarts the producer whenever the deadlines change.
    return key(deadlines) {
        val now by produceState(initialValue = nowMs()) {
            deadlines.forEach { deadline ->
                var now = nowMs()
                // Re-reading the clock after each delay keeps waiting if time is still short of
                // the deadline, and past deadlines skip the wait. For example, at now 1000 with
                // deadlines [1500, 3000], values publish near 1500 and 3000.
                while (now < deadline) {
                    delay(deadline - now)
                    now = nowMs()
                }
                value = now
            }
        }
        now
    }
}

fun DrawScope.drawRuneLight(x: Float, y: Float, tile: Float) {
    val center = Offset(x, y)
    // The glow spans 2.5 tiles, for example 80 px at a 32 px tile, and fades to transparent at its
    // edge.
    val radius = tile * 2.5f
    drawCircle(
        brush = Brush.radialGradient(
            0f to Color(0x61FF_DD8B),
            0.52f to Color(0x2EF7_C364),
            1f to Color(0x00F7_C364),
            center = center,
            radius = radius,
        ),
        radius = radius,
        center = center,
        blendMode = BlendMode.Screen,
    )
}

fun DrawScope.drawRuneWard(x: Float, y: Float, tile: Float) {
    // The oval is centered on x, 0.96 tiles wide, and starts 0.17 tiles below y; the stroke never
    // drops below 1 px.
    drawOval(
        color = Color(0xFF8F_D3D6),
        topLeft = Offset(x - tile * 0.48f, y + tile * 0.17f),
        size = Size(tile * 0.96f, tile * 0.42f),
        style = Stroke(width = max(tile * 0.047f, 1f)),
    )
}
