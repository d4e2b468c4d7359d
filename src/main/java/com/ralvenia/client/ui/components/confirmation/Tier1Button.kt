/*
 * A round Compose button that runs its click callback once, then refuses clicks for a cooldown
 * while a shrinking arc is drawn around its edge. Pressing shrinks it slightly through an animated
 * scale applied in the graphics layer. Each accepted click launches a coroutine that drives a
 * progress value from 1 to 0 over the cooldown and then clears the cooldown flag. The flag,
 * progress and scale are published through semantics, and test tags mark the button, the overlay
 * and the label.
 */
package com.ralvenia.client.ui.components.confirmation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Default cooldown length, converted to Int milliseconds for the tween that runs the cooldown arc.
 */
internal const val TIER1_COOLDOWN_MS = 500L
private const val TIER1_PRESS_ANIMATION_MS = 50

@Composable
public fun Tier1Button(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cooldownMs: Long = TIER1_COOLDOWN_MS,
    size: Dp = 64.dp,
    backgroundColor: Color = Color(0xFF11182B),
    cooldownColor: Color = Color(0xFFE2B714),
    contentColor: Color = Color(0xFFE5E7EB),
) {
    // The same source feeds both clickable and the pressed state, so the scale follows real
    // touches on this button; with indication set to null, the scale is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // At 0.95, a 64 dp button is drawn at about 60.8 dp, but its layout size stays at size because
    // graphicsLayer scaling does not change measurement.
    val animatedScale = animateFloatAsState(
        targetValue = if (pressed) 0.95f else 1f,
        animationSpec = tween(durationMillis = TIER1_PRESS_ANIMATION_MS),
        label = "tier1-pressed-scale",
    )
    val scope = rememberCoroutineScope()
    // Fraction of the cooldown still remaining: 1 right after a click and 0 when the cooldown is
    // over.
    val cooldownProgress = remember { Animatable(0f) }
    var isCoolingDown by remember { mutableStateOf(false) }
    // Handle to the running cooldown coroutine, cancelled before a new one is launched.
    var cooldownJob by remember { mutableStateOf<Job?>(null) }

    val buttonModifier = modifier
        .size(size)
        .graphicsLayer {
            scaleX = animatedScale.value
            scaleY = animatedScale.value
        }
        .clip(CircleShape)
        .background(backgroundColor)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = !isCoolingDown,
            onClick = {
                if (isCoolingDown) return@clickable

                isCoolingDown = true
                onClick()

                cooldownJob?.cancel()
                cooldownJob = scope.launch {
                    // Snapping to 1 makes the arc start as a full circle before it shrinks
                    // linearly; with 500 ms it reaches 0.5, which is 180°, at 250 ms.
                    cooldownProgress.snapTo(1f)
                    cooldownProgress.animateTo(
                        targetValue = 0f,
                        animationSpec = tween(
                            durationMillis = cooldownMs.toInt(),
                            easing = LinearEasing,
                        ),
                    )
                    // Runs only after animateTo returns, which re-enables clickable and removes
                    // the overlay.
                    isCoolingDown = false
                    cooldownJob = null
                }
            },
        )
        .semantics {
            contentDescription = label
            // Screen readers hear the cooldown state on top of the label.
            stateDescription = if (isCoolingDown) "Cooldown" else "Ready"
            // Custom keys expose the live animation values so tests can assert on them.
            tier1CooldownProgress = cooldownProgress.value
            tier1PressedScale = animatedScale.value
        }
        .testTag("Tier1Button")

    Box(
        modifier = buttonModifier,
        contentAlignment = Alignment.Center,
    ) {
        // The overlay is composed only during cooldown, so a ready button draws no arc.
        if (isCoolingDown) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(3.dp)
                    .testTag("Tier1Button_CooldownOverlay"),
            ) {
                // The arc starts at the top and sweeps clockwise by progress times 360°, so a
                // progress of 0.25 draws a 90° arc; the 3 dp padding keeps the 4 dp stroke inside
                // the clipped circle.
                drawArc(
                    color = cooldownColor,
                    startAngle = -90f,
                    sweepAngle = cooldownProgress.value * 360f,
                    useCenter = false,
                    style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round),
                )
            }
        }

        Text(
            text = label,
            modifier = Modifier.testTag("Tier1Button_Label"),
            color = contentColor,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Internal keys under which progress and scale are published, readable by matchers in this module.
 */
internal val Tier1CooldownProgressKey = SemanticsPropertyKey<Float>("Tier1CooldownProgress")
internal val Tier1PressedScaleKey = SemanticsPropertyKey<Float>("Tier1PressedScale")

/**
 * Private setters used only inside this button's semantics block.
 */
private var SemanticsPropertyReceiver.tier1CooldownProgress by Tier1CooldownProgressKey
private var SemanticsPropertyReceiver.tier1PressedScale by Tier1PressedScaleKey
