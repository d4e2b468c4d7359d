/*
 * Builds the shared framed widgets of the client UI: panels, docks, buttons, ring buttons and
 * status dots. Most widgets call rememberUiTextures and check for a matching frame texture. When
 * it is present, drawing goes to NineSliceBox or TextureCircleBox; otherwise the widget draws a
 * clipped rounded shape with a gradient or flat fill and borders in ClassicShellColors. Callers
 * pass content lambdas that are laid out in a Column, Row or Box. The caller's modifier comes
 * first in each chain, so its size and position constraints apply outside the frame.
 */
package com.ralvenia.client.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Three stops run from lightest to darkest, with opacity rising from 0.82 to 0.96, so the top of a
 * panel lets more of what lies behind it show through than its bottom.
 */
fun classicPanelBrush(): Brush =
    Brush.verticalGradient(
        listOf(
            ClassicShellColors.stoneLight.copy(alpha = 0.82f),
            ClassicShellColors.stone.copy(alpha = 0.9f),
            ClassicShellColors.iron.copy(alpha = 0.96f)
        )
    )

/**
 * A five-stop vertical gradient that starts and ends on the same void color, so its top and bottom
 * edges match. It takes no parameters and is rebuilt on every call.
 */
fun ralveniaWallpaperBrush(): Brush =
    Brush.verticalGradient(
        listOf(
            ClassicShellColors.void,
            Color(0xFF0E1718),
            Color(0xFF1A1710),
            Color(0xFF231A0B),
            ClassicShellColors.void
        )
    )

/**
 * Arrangement and alignment are passed through unchanged in both branches, so callers get the same
 * child layout whichever frame is drawn.
 */
@Composable
fun ClassicPanel(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 8.dp,
    contentPadding: PaddingValues = PaddingValues(12.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) {
    val textures = rememberUiTextures()
    // The shape is used only by the drawn fallback. There, clip comes before background so the
    // gradient follows the rounded corners, two borders are stacked (1 dp bright, then 2 dp dark),
    // and padding comes last so content sits inside the borders.
    val shape = RoundedCornerShape(cornerRadius)
    // Use the nine-slice frame texture when available, otherwise draw the frame.
    when {
        // Padding and corner radius go to NineSliceBox here, so the inner Column gets no modifier
        // of its own.
        textures.panelFrame != null -> NineSliceBox(
            texture = textures.panelFrame,
            slice = textures.panelSlice,
            modifier = modifier,
            contentPadding = contentPadding,
            cornerRadius = cornerRadius,
            alpha = 0.96f
        ) {
            Column(
                verticalArrangement = verticalArrangement,
                horizontalAlignment = horizontalAlignment,
                content = content
            )
        }
        else -> Column(
            modifier = modifier
                .clip(shape)
                .background(classicPanelBrush())
                .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.66f), shape)
                .border(2.dp, ClassicShellColors.iron.copy(alpha = 0.50f), shape)
                .padding(contentPadding),
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            content = content
        )
    }
}

/**
 * Always drawn in code, with no texture lookup. The 9 dp rounded shape serves as both clip and
 * border, and the 8 dp padding and 8 dp spacing keep children away from the edge and from each
 * other.
 */
@Composable
fun ClassicDock(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(9.dp))
            .background(ClassicShellColors.panelDeep.copy(alpha = 0.92f))
            .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.48f), RoundedCornerShape(9.dp))
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

/**
 * A centered vertical stack capped at maxWidth, 108 dp unless given. The cap is added to the
 * caller's modifier in both branches, before clipping in the fallback, so the frame never grows
 * wider than the cap.
 */
@Composable
fun ClassicActionDock(
    modifier: Modifier = Modifier,
    maxWidth: Dp = 108.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    val textures = rememberUiTextures()
    // Both branches share this padding, so textured and drawn docks inset content by the same 10
    // dp on every side.
    val dockPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp)
    val shape = RoundedCornerShape(10.dp)
    when {
        textures.dockFrame != null -> NineSliceBox(
            texture = textures.dockFrame,
            slice = textures.dockSlice,
            modifier = modifier.widthIn(max = maxWidth),
            contentPadding = dockPadding,
            cornerRadius = 10.dp,
            alpha = 0.90f
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                content = content
            )
        }
        else -> Column(
            modifier = modifier
                .widthIn(max = maxWidth)
                .clip(shape)
                .background(ClassicShellColors.panelDeep.copy(alpha = 0.92f))
                .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.48f), shape)
                .padding(dockPadding),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}

/**
 * Setting enabled both gates the click handler and dims the look. Setting compact lowers the
 * minimum size from 132x48 dp to 76x42 dp, vertical padding from 10 to 8 dp, and the text style
 * from titleSmall to labelMedium.
 */
@Composable
fun ClassicButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    compact: Boolean = false
) {
    val textures = rememberUiTextures()
    val shape = RoundedCornerShape(5.dp)
    // Disabled buttons are drawn faded.
    val alpha = if (enabled) 1f else 0.48f
    val contentPadding = PaddingValues(
        horizontal = 14.dp,
        vertical = if (compact) 8.dp else 10.dp
    )
    // defaultMinSize only sets a floor, so long text can still make the button larger. Adding
    // clickable here gives both branches the same tap handling.
    val buttonModifier = modifier
        .defaultMinSize(
            minWidth = if (compact) 76.dp else 132.dp,
            minHeight = if (compact) 42.dp else 48.dp
        )
        .clickable(enabled = enabled, onClick = onClick)
    // In the drawn branch the alpha factor scales the gradient and the 1 dp border. When disabled,
    // the stops become 0.9*0.48=0.432, 0.94*0.48≈0.451 and 0.98*0.48≈0.470, and the 1 dp border
    // becomes 0.68*0.48≈0.326, while the 2 dp border stays at 0.50.
    when {
        // With a texture, the frame alpha stays at 0.98 whatever enabled is; only the text color
        // takes the 0.48 factor when disabled.
        textures.buttonFrame != null -> NineSliceBox(
            texture = textures.buttonFrame,
            slice = textures.buttonSlice,
            modifier = buttonModifier,
            contentPadding = contentPadding,
            cornerRadius = 5.dp,
            alpha = 0.98f
        ) {
            Text(
                text = text,
                color = if (enabled) ClassicShellColors.text else ClassicShellColors.mutedText.copy(alpha = alpha),
                fontWeight = FontWeight.Bold,
                style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.titleSmall
            )
        }
        else -> Box(
            modifier = buttonModifier
                .clip(shape)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            ClassicShellColors.stoneLight.copy(alpha = 0.9f * alpha),
                            ClassicShellColors.stone.copy(alpha = 0.94f * alpha),
                            ClassicShellColors.iron.copy(alpha = 0.98f * alpha)
                        )
                    )
                )
                .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.68f * alpha), shape)
                .border(2.dp, ClassicShellColors.iron.copy(alpha = 0.50f), shape)
                .padding(contentPadding),
            contentAlignment = Alignment.Center
        ) {
            // Here disabled text uses mutedText as it is, without the 0.48 factor that the
            // textured branch applies.
            Text(
                text = text,
                color = if (enabled) ClassicShellColors.text else ClassicShellColors.mutedText,
                fontWeight = FontWeight.Bold,
                style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.titleSmall
            )
        }
    }
}

/**
 * A circular tap target. A ring texture is drawn through TextureCircleBox; without one, a clipped
 * circle is filled with the danger or stone color and bordered in brass or bright iron.
 */
@Composable
fun ClassicActionRingButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    val textures = rememberUiTextures()
    // Prefer the danger ring texture when requested, falling back to the normal ring.
    val ring = if (danger && textures.actionRingDanger != null) {
        textures.actionRingDanger
    } else {
        textures.actionRing
    }
    val ringModifier = modifier.clickable(onClick = onClick)
    // If danger is set but only the normal ring texture exists, that texture is used and no danger
    // fill is drawn. The danger colors appear only when no ring texture is available at all.
    when {
        ring != null -> TextureCircleBox(
            texture = ring,
            modifier = ringModifier,
            content = content
        )
        else -> Box(
            modifier = ringModifier
                .clip(CircleShape)
                .background(if (danger) ClassicShellColors.danger.copy(alpha = 0.92f) else ClassicShellColors.stone.copy(alpha = 0.92f))
                .border(
                    1.dp,
                    if (danger) ClassicShellColors.brass.copy(alpha = 0.85f) else ClassicShellColors.ironBright.copy(alpha = 0.75f),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            content()
        }
    }
}

/**
 * The empty Box has no content to measure, so its size comes only from the caller's modifier.
 * Clipping to a circle before the background and border keeps both round.
 */
@Composable
fun ClassicStatusDot(
    color: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(color)
            .border(1.dp, Color.White.copy(alpha = 0.35f), CircleShape)
    )
}
