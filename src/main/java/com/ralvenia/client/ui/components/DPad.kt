/*
 * Draws a four-way movement pad around a stop cell and turns one finger's touch into movement
 * commands. DPad keeps the held direction and a stop-pressed flag in remembered state, which it
 * shares with a HudPadRepeat instance. A transparent overlay classifies each touch position into a
 * zone and passes it to that instance, and state changes then redraw the cells. The cells have no
 * click handling of their own, only test tags and accessibility labels. Each cell picks one of
 * three looks based on which textures are loaded, and draws its arrow or stop glyph from a small
 * character grid with PixelMark.
 */
package com.ralvenia.client.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.TextureCircleBox
import com.ralvenia.client.ui.theme.classicPanelBrush
import com.ralvenia.client.ui.theme.rememberUiTextures
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * With the default 2 dp gap the cross spans 3 × 48 + 2 × 2 = 148 dp in each direction, before any
 * frame padding.
 */
private val HUD_DPAD_CELL_SIZE = 48.dp
private val HUD_DPAD_CELL_GAP = 2.dp
/**
 * How far past the drawn pad a touch still counts (hudPadHit's slop).
 */
private val HUD_PAD_TOUCH_OUTSET = 16.dp
/** Marge intérieure du cadre quand aucune texture de case HUD n'est disponible. */
private val HUD_PAD_FRAME_PADDING = 10.dp

/**
 * D-Pad : croix de quatre directions autour d'un bouton d'arrêt ; les gestes sont
 * captés par une couche transparente posée au-dessus de la grille.
 */
@Composable
fun DPad(
    onMove: (Direction) -> Unit,
    modifier: Modifier = Modifier,
    dimAlpha: Float = 0.42f,
    /** Tap : arrêt du mouvement en cours. */
    onStop: (() -> Unit)? = null,
    cellGap: Dp = HUD_DPAD_CELL_GAP,
    portrait: Boolean = false,
) {
    val textures = rememberUiTextures()
    // With HUD cell textures the grid is drawn bare, so no frame inset is needed. This value also
    // sets the overlay's edge inset, and it is a pointerInput key, so a change restarts the
    // gesture handler.
    val framePadding = if (textures.hudThumbCell != null) 0.dp else HUD_PAD_FRAME_PADDING
    // Null means no direction is held; the stop cell is shown as active in that case.
    val activeDir = remember { mutableStateOf<Direction?>(null) }
    val stopPressed = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The repeat helper is created only once, so it reads the callbacks through these updated
    // states. A new onMove or onStop passed on recomposition takes effect without rebuilding the
    // helper.
    val currentOnMove by rememberUpdatedState(onMove)
    val currentOnStop by rememberUpdatedState(onStop)
    val repeat = remember {
        HudPadRepeat(
            onMove = { currentOnMove },
            onStop = { currentOnStop },
            scope = scope,
            direction = activeDir,
            stopHeld = stopPressed,
        )
    }
    // Releases the helper when the pad leaves composition or the helper key changes.
    DisposableEffect(repeat) { DPadRepeatDisposal(repeat) }

    // This is a local composable so the three frame variants below share one layout. It reads
    // activeDir, so the highlight follows the state the helper updates.
    @Composable
    fun Grid() {
        Column(
            verticalArrangement = Arrangement.spacedBy(cellGap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The cross puts north on top, west, stop and east in the middle row, and south below.
            // Each cell is highlighted when activeDir equals its direction.
            DirectionButton(Direction.NORTH, activeDir.value == Direction.NORTH, portrait)
            Row(
                horizontalArrangement = Arrangement.spacedBy(cellGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DirectionButton(Direction.WEST, activeDir.value == Direction.WEST, portrait)
                StopButton(
                    isActive = activeDir.value == null,
                    pressed = stopPressed.value,
                    portrait = portrait,
                )
                DirectionButton(Direction.EAST, activeDir.value == Direction.EAST, portrait)
            }
            DirectionButton(Direction.SOUTH, activeDir.value == Direction.SOUTH, portrait)
        }
    }

    // wrapContentSize keeps the pad at its natural size, so the overlay matches the grid plus
    // frame rather than the available space.
    Box(
        modifier = modifier
            .wrapContentSize()
            .testTag("DPad"),
        contentAlignment = Alignment.TopStart,
    ) {
        // There are three frame choices, in order: a bare grid when HUD cell textures exist, a
        // nine-slice frame when a pad frame texture exists, and otherwise a drawn rounded panel.
        if (textures.hudThumbCell != null) {
            Grid()
        } else {
            // The dim layer is skipped at zero, and larger values are clamped, so a value of 1.5
            // draws fully opaque black.
            if (dimAlpha > 0f) {
                Box(
                    Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color.Black.copy(alpha = dimAlpha.coerceIn(0f, 1f))),
                )
            }
            val padTex = textures.dpadFrame
            if (padTex != null) {
                NineSliceBox(
                    texture = padTex,
                    slice = textures.dpadSlice,
                    contentPadding = PaddingValues(framePadding),
                    borderWidth = 14.dp,
                    alpha = 0.88f,
                ) {
                    Grid()
                }
            } else {
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(brush = classicPanelBrush())
                        .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.50f), RoundedCornerShape(16.dp))
                        .padding(framePadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Grid()
                }
            }
        }
        // This box is declared last so it sits above the grid, and matchParentSize makes it cover
        // the whole pad including the frame. All touch handling runs through it.
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(repeat, framePadding) {
                    // Dp sizes are converted once each time the handler starts, and the frame
                    // inset is rounded to whole pixels.
                    val touchOutsetPx = HUD_PAD_TOUCH_OUTSET.toPx()
                    val frameInsetPx = framePadding.roundToPx().toFloat()
                    // The first finger is followed until it lifts; each position goes through
                    // hudPadHit to HudPadHold, which sends, repeats and stops the moves.
                    awaitEachGesture { followDrag(repeat, touchOutsetPx, frameInsetPx) }
                },
        )
    }
}

/**
 * Draws one direction cell. It has no input of its own and only shows whether its direction is the
 * active one.
 */
@Composable
private fun DirectionButton(dir: Direction, isActive: Boolean, portrait: Boolean) {
    val textures = rememberUiTextures()
    // When the cell is active, the pressed texture is used if it is loaded, otherwise the normal
    // one. A missing pressed texture therefore still gives a textured cell.
    val pressedTex =
        if (isActive) {
            textures.hudThumbCellPressed ?: textures.hudThumbCell
        } else {
            textures.hudThumbCell
        }
    val classicPressed =
        if (isActive) {
            textures.dpadButtonPressed ?: textures.dpadButton
        } else {
            textures.dpadButton
        }
    val modifier = Modifier
        .size(HUD_DPAD_CELL_SIZE)
        .testTag("DPad_${dir.name}")
        .semantics(mergeDescendants = false) {
            contentDescription = "Move ${dir.name.lowercase()}"
        }

    when {
        // The look is chosen in order: a HUD cell nine-slice, then the classic circular texture,
        // then a plain drawn circle.
        pressedTex != null -> {
            NineSliceBox(
                texture = pressedTex,
                slice = textures.hudThumbSlice,
                modifier = modifier,
                borderWidth = 3.dp,
            ) {
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    PixelMark(
                        pixels = directionMark(dir),
                        color = if (isActive) ClassicShellColors.warning else Color.White,
                        modifier = Modifier.offset {
                            // IntOffset is in pixels, so the active mark moves one pixel right and
                            // down, and only in portrait mode.
                            if (portrait && isActive) IntOffset(1, 1) else IntOffset.Zero
                        },
                    )
                }
            }
        }
        classicPressed != null -> {
            TextureCircleBox(
                texture = classicPressed,
                modifier = modifier,
            ) {
                PixelMark(
                    pixels = directionMark(dir),
                    color = if (isActive) ClassicShellColors.iron else Color.White,
                )
            }
        }
        else -> {
            // Without textures, the active state shows as a brass fill with a warning-coloured
            // border instead of the iron colours.
            Box(
                modifier = modifier
                    .clip(CircleShape)
                    .background(
                        if (isActive) ClassicShellColors.brass.copy(alpha = 0.72f)
                        else ClassicShellColors.iron.copy(alpha = 0.72f),
                    )
                    .border(
                        1.dp,
                        if (isActive) ClassicShellColors.warning
                        else ClassicShellColors.ironBright.copy(alpha = 0.72f),
                        CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                PixelMark(
                    pixels = directionMark(dir),
                    color = if (isActive) ClassicShellColors.iron else Color.White,
                )
            }
        }
    }
}

/**
 * Unlike the direction cells, this cell takes two flags: isActive when no direction is held, and
 * pressed from the stopPressed state the helper sets.
 */
@Composable
private fun StopButton(isActive: Boolean, pressed: Boolean, portrait: Boolean) {
    val textures = rememberUiTextures()
    val pressedTex =
        if (pressed) {
            textures.hudThumbCellPressed ?: textures.hudThumbCell
        } else {
            textures.hudThumbCell
        }
    val classicPressed =
        if (pressed) {
            textures.dpadButtonPressed ?: textures.dpadButton
        } else {
            textures.dpadButton
        }
    val modifier = Modifier
        .size(HUD_DPAD_CELL_SIZE)
        .testTag("DPad_Stop")
        .semantics(mergeDescendants = false) {
            contentDescription = "Stop movement"
        }
    when {
        pressedTex != null -> {
            NineSliceBox(
                texture = pressedTex,
                slice = textures.hudThumbSlice,
                modifier = modifier,
                borderWidth = 3.dp,
            ) {
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The mark is white only when the cell is idle and not pressed. Pressing it,
                    // or holding any direction, shows the mark in the warning colour.
                    PixelMark(
                        pixels = STOP_MARK,
                        color = if (!pressed && isActive) Color.White else ClassicShellColors.warning,
                        modifier = Modifier.offset {
                            if (portrait && pressed) IntOffset(1, 1) else IntOffset.Zero
                        },
                    )
                }
            }
        }
        classicPressed != null -> {
            TextureCircleBox(
                texture = classicPressed,
                modifier = modifier,
            ) {
                PixelMark(
                    pixels = STOP_MARK,
                    color = if (!pressed && isActive) Color.White else ClassicShellColors.warning,
                )
            }
        }
        else -> {
            // In the untextured look only pressed changes the colours; isActive has no effect
            // here.
            Box(
                modifier = modifier
                    .clip(CircleShape)
                    .background(
                        if (pressed) ClassicShellColors.warning.copy(alpha = 0.55f)
                        else ClassicShellColors.iron.copy(alpha = 0.85f),
                    )
                    .border(
                        1.dp,
                        if (pressed) ClassicShellColors.warning else ClassicShellColors.ironBright.copy(alpha = 0.72f),
                        CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                PixelMark(
                    pixels = STOP_MARK,
                    color = if (pressed) ClassicShellColors.iron else Color.White,
                )
            }
        }
    }
}

private const val MOVE_REPEAT_MS = 130L

/**
 * Each mark is a 7 × 7 grid in which '#' is a lit pixel. Diagonals map to an empty list, which
 * PixelMark draws as nothing, and the grid here only asks for the four cardinal directions.
 */
private fun directionMark(direction: Direction): List<String> = when (direction) {
    Direction.NORTH -> listOf(
        "...#...",
        "..###..",
        ".#####.",
        "#######",
        "..###..",
        "..###..",
        "..###..",
    )
    Direction.SOUTH -> listOf(
        "..###..",
        "..###..",
        "..###..",
        "#######",
        ".#####.",
        "..###..",
        "...#...",
    )
    Direction.WEST -> listOf(
        "...#...",
        "..##...",
        ".######",
        "#######",
        ".######",
        "..##...",
        "...#...",
    )
    Direction.EAST -> listOf(
        "...#...",
        "...##..",
        "######.",
        "#######",
        "######.",
        "...##..",
        "...#...",
    )
    Direction.NORTHEAST,
    Direction.NORTHWEST,
    Direction.SOUTHEAST,
    Direction.SOUTHWEST -> emptyList()
}

/**
 * A 5 × 5 filled square with blank rows and columns around it, so it sits centred in the same 7 ×
 * 7 frame as the arrows.
 */
private val STOP_MARK = listOf(
    ".......",
    ".#####.",
    ".#####.",
    ".#####.",
    ".#####.",
    ".#####.",
    ".......",
)

/**
 * Draws a character grid as square pixels with a dark outline, using the largest whole-pixel cell
 * size that fits a 32 dp square.
 */
@Composable
private fun PixelMark(pixels: List<String>, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(32.dp)) {
        if (pixels.isEmpty()) return@Canvas
        // The two extra cells leave room for the outline on each side, which is why drawPixel is
        // called with x + 1 and y + 1.
        val grid = pixels.size + 2
        // For example, 32 dp at density 2 is 64 px. With 7 rows, grid is 9, local is round(7.11) =
        // 7, total is 63 and origin is round(0.5) = 1. The floor of 1 stops very small canvases
        // from producing zero-size pixels.
        val local = (size.minDimension / grid).roundToInt().coerceAtLeast(1)
        val total = local * grid
        val origin = ((size.minDimension - total) / 2f).roundToInt()
        // Each rect is one pixel wider and taller than its cell, so neighbouring cells overlap and
        // rounding leaves no visible gaps.
        fun drawPixel(col: Int, row: Int, fill: Color) {
            drawRect(
                color = fill,
                topLeft = Offset((origin + col * local).toFloat(), (origin + row * local).toFloat()),
                size = Size(local.toFloat() + 1f, local.toFloat() + 1f),
            )
        }
        // Contour sombre autour de chaque pixel allumé, puis les pixels dans la couleur demandée.
        for (y in pixels.indices) {
            val row = pixels[y]
            for (x in row.indices) if (row[x] == '#') {
                // Stamps a 3 × 3 dark block around every lit pixel. Blocks from neighbouring
                // pixels overlap and merge into one outline.
                for (oy in -1..1) {
                    for (ox in -1..1) {
                        drawPixel(x + 1 + ox, y + 1 + oy, ClassicShellColors.void)
                    }
                }
            }
        }
        // A separate second pass is needed. Drawing outline and fill together would let a later
        // pixel's outline block cover an earlier neighbour's fill.
        for (y in pixels.indices) {
            val row = pixels[y]
            for (x in row.indices) {
                if (row[x] == '#') drawPixel(x + 1, y + 1, color)
            }
        }
    }
}
