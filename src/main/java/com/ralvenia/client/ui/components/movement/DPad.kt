/*
 * Draws a three-by-three grid of touch buttons for the eight compass directions, with an empty
 * cell in the middle. DPad lays out the rows and passes each cell its arrow label, its direction
 * and the shared callbacks to DPadButton. Each button reports its direction through onDirection as
 * soon as a finger goes down. It calls onRelease when that finger lifts or the gesture is
 * cancelled, so callers get one press-then-release pair for each touch.
 */
package com.ralvenia.client.ui.components.movement

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.protocol.Direction

/**
 * D-PAD virtuel avec 4 directions + diagonales.
 *
 * Touch target minimum 44dp. Haptic feedback à chaque pression.
 */
val MIN_HITBOX_DP = 44.dp
val DEAD_ZONE_DP = 100.dp

/**
 * With the defaults the grid is 3 × 44dp + 2 × 2dp = 136dp on each side, because spacedBy puts the
 * spacing only between the three cells of a row or column.
 */
@Composable
fun DPad(
    modifier: Modifier = Modifier,
    onDirection: (Direction) -> Unit,
    onRelease: () -> Unit,
    hitboxSize: Dp = MIN_HITBOX_DP,
    spacing: Dp = 2.dp,
    backgroundColor: Color = Color(0xFF1F2937),
    textColor: Color = Color(0xFFE5E7EB),
) {
    Column(
        modifier = modifier.testTag("DPad"),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Row 1: NW, N, NE
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Top,
        ) {
            DPadButton("\u2196", Direction.NORTHWEST, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
            DPadButton("\u2191", Direction.NORTH, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
            DPadButton("\u2197", Direction.NORTHEAST, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
        }
        // Row 2: W, center, E
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Top,
        ) {
            DPadButton("\u2190", Direction.WEST, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
            // The centre cell is a blank spacer of the same size, so West and East line up with
            // the columns above and below. It has no pointer handler and sends no direction.
            Spacer(
                modifier = Modifier
                    .size(hitboxSize)
                    .testTag("DPad_Center"),
            )
            DPadButton("\u2192", Direction.EAST, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
        }
        // Row 3: SW, S, SE
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Top,
        ) {
            DPadButton("\u2199", Direction.SOUTHWEST, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
            DPadButton("\u2193", Direction.SOUTH, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
            DPadButton("\u2198", Direction.SOUTHEAST, hitboxSize, backgroundColor, textColor, onDirection, onRelease)
        }
    }
}

@Composable
private fun DPadButton(
    label: String,
    direction: Direction,
    hitboxSize: Dp,
    backgroundColor: Color,
    textColor: Color,
    onDirection: (Direction) -> Unit,
    onRelease: () -> Unit,
) {
    // The haptics instance is read during composition, because a CompositionLocal can only be read
    // there. The gesture coroutine below uses this captured instance.
    val haptics = LocalHapticFeedback.current

    Box(
        modifier = Modifier
            .sizeIn(minWidth = hitboxSize, minHeight = hitboxSize)
            .size(hitboxSize)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .pointerInput(direction) {
                // awaitEachGesture loops, so every new touch on the button repeats this down,
                // callback, up sequence.
                awaitEachGesture {
                    // requireUnconsumed = false lets the press count even if another pointer
                    // handler has already consumed the down event.
                    awaitFirstDown(requireUnconsumed = false)
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onDirection(direction)
                    // The result is ignored, so onRelease runs whether the finger lifted normally
                    // or the gesture was cancelled.
                    waitForUpOrCancellation()
                    onRelease()
                }
            }
            .semantics {
                // For NORTHWEST this reads "Move northwest", since the enum name is only
                // lowercased and no space is added.
                contentDescription = "Move ${direction.name.lowercase()}"
            }
            .testTag("DPad_${direction.name}"),
        contentAlignment = Alignment.Center,
    ) {
        // The arrow glyph stays at 18sp whatever hitboxSize is, so a larger hitbox only adds empty
        // space around it.
        Text(
            text = label,
            color = textColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
