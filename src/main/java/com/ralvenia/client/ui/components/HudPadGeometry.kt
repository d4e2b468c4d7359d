/*
 * Turns a touch on the square walk pad into a move, stop or outside result, and works out how long
 * a coalesced move send must wait. Pixel coordinates are scaled onto a 148-unit pad made of three
 * 48-unit cells with 2-unit gaps between them, and each axis is classified into a band. When a
 * direction is already held, `holdSticky` applies hysteresis to the raw result so jitter near cell
 * borders does not flip the direction. Distances are measured in drawn pixels, so on a non-square
 * pad the cells stretch with it.
 */
package com.ralvenia.client.ui.components

import com.ralvenia.client.protocol.Direction
import kotlin.math.min
import kotlin.math.sqrt

/**
 * 148 = 3 cells of 48 plus 2 gaps of 2.
 */
private const val PAD_UNITS = 148f
private const val CELL_UNITS = 48f
private const val GAP_UNITS = 2f
private const val SMALL_SLIDE_UNITS = 8f

/**
 * A `lastSentAt` of zero or less means nothing has been sent yet, so the send goes out at once.
 * Otherwise the result is the rest of the repeat interval: with repeatMs 130, now 1000 and
 * lastSentAt 950 it returns 80, and after 200 ms it returns 0 instead of -70.
 */
fun moveSendDelayMs(now: Long, lastSentAt: Long, repeatMs: Long): Long =
    if (lastSentAt <= 0L) 0L
    else (repeatMs - (now - lastSentAt)).coerceAtLeast(0L)

/**
 * Maps a touch position inside the painted pad square to a movement direction.
 *
 * The drawn square is split into a 3x3 grid (PAD_UNITS / CELL_UNITS / GAP_UNITS).
 * Sides map to cardinals; corners resolve to the nearer cardinal. [sticky] keeps the
 * held direction unless another one is clearly closer or a small slide reaches the centre.
 */
fun hudPadHit(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    slop: Float,
    sticky: Direction? = null,
    frameInset: Float = 0f,
): HudPadHit {
    // The inset frame is removed from both sides, and everything after this works in the drawn
    // square's local coordinates.
    val drawWidth = width - frameInset * 2f
    val drawHeight = height - frameInset * 2f
    // A square under one pixel wide or tall has no usable geometry, and later scaling divides by
    // these lengths.
    if (drawWidth < 1f || drawHeight < 1f) return HudPadHit.Outside

    val localX = x - frameInset
    val localY = y - frameInset
    // Slop lets a finger that drifts slightly past the square still count as on the pad; a
    // negative slop is treated as zero.
    val margin = slop.coerceAtLeast(0f)
    if (localX < -margin || localY < -margin ||
        localX > drawWidth + margin || localY > drawHeight + margin
    ) {
        return HudPadHit.Outside
    }

    // Points in the slop margin are pulled onto the edge cells, kept just below the far edge.
    val clampedX = localX.coerceIn(0f, drawWidth - 0.01f)
    val clampedY = localY.coerceIn(0f, drawHeight - 0.01f)
    val raw = rawHit(clampedX, clampedY, drawWidth, drawHeight)
    return if (sticky != null) holdSticky(raw, sticky, clampedX, clampedY, drawWidth, drawHeight) else raw
}

/**
 * A gap band counts as its side arrow, so only a point in the middle band on both axes gives Stop.
 * When both axes name a side, the point is in a corner, and the nearer cell centre picks the
 * direction.
 */
private fun rawHit(x: Float, y: Float, width: Float, height: Float): HudPadHit {
    val horizontal = sideArrow(axisBand(x, width), Direction.WEST, Direction.EAST)
    val vertical = sideArrow(axisBand(y, height), Direction.NORTH, Direction.SOUTH)

    return when {
        horizontal == null && vertical == null -> HudPadHit.Stop
        horizontal == null -> HudPadHit.Move(vertical!!)
        vertical == null -> HudPadHit.Move(horizontal)
        else -> HudPadHit.Move(chooseCardinal(x, y, width, height, horizontal, vertical))
    }
}

/**
 * Order matters here: keeping the same direction, then an explicit switch into a painted arrow,
 * and only then the hysteresis test.
 */
private fun holdSticky(
    raw: HudPadHit,
    sticky: Direction,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
): HudPadHit = when (raw) {
    is HudPadHit.Move -> when {
        raw.direction == sticky -> raw
        // Moving into a painted side arrow is an explicit switch.
        insidePaintedArrow(raw.direction, x, y, width, height) -> raw
        // Keep the held direction unless the new one is clearly closer.
        !clearlyCloser(x, y, width, height, raw.direction, sticky) -> HudPadHit.Move(sticky)
        else -> HudPadHit.Move(raw.direction)
    }
    // Small slides into the centre keep the held direction; deeper ones select stop.
    HudPadHit.Stop ->
        if (slideIntoStopIsSmall(sticky, x, y, width, height)) HudPadHit.Move(sticky) else HudPadHit.Stop
    // An Outside result always drops the held direction.
    HudPadHit.Outside -> HudPadHit.Outside
}

private fun sideArrow(band: AxisBand, low: Direction, high: Direction): Direction? = when (band) {
    AxisBand.LOW, AxisBand.LOW_GAP -> low
    AxisBand.HIGH, AxisBand.HIGH_GAP -> high
    AxisBand.MID -> null
}

/**
 * Bands in units: LOW [0,48), LOW_GAP [48,50), MID [50,98), HIGH_GAP [98,100), HIGH from 100. On a
 * 296-px pad, x=99 gives 49.5 units, which is LOW_GAP and therefore WEST.
 */
private fun axisBand(position: Float, length: Float): AxisBand {
    val unit = position / length * PAD_UNITS
    return when {
        unit < CELL_UNITS -> AxisBand.LOW
        unit < CELL_UNITS + GAP_UNITS -> AxisBand.LOW_GAP
        unit < PAD_UNITS - CELL_UNITS - GAP_UNITS -> AxisBand.MID
        unit < PAD_UNITS - CELL_UNITS -> AxisBand.HIGH_GAP
        else -> AxisBand.HIGH
    }
}

/** Whether the point lies inside the painted side arrow cell for [direction]. */
private fun insidePaintedArrow(
    direction: Direction,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
): Boolean {
    val ux = x / width * PAD_UNITS
    val uy = y / height * PAD_UNITS

    // The side arrow is the middle cell of an edge row or column. `inMid` leaves out the gaps, so
    // corners and gap strips never count as an explicit switch.
    fun inLow(value: Float) = value in 0f..<CELL_UNITS

    fun inHigh(value: Float, limit: Float) = value in (limit - CELL_UNITS)..limit

    fun inMid(value: Float, limit: Float) =
        value in (CELL_UNITS + GAP_UNITS)..<(limit - CELL_UNITS - GAP_UNITS)

    // Any other direction value never counts as inside an arrow.
    return when (direction) {
        Direction.NORTH -> inMid(ux, PAD_UNITS) && inLow(uy)
        Direction.SOUTH -> inMid(ux, PAD_UNITS) && inHigh(uy, PAD_UNITS)
        Direction.WEST -> inLow(ux) && inMid(uy, PAD_UNITS)
        Direction.EAST -> inHigh(ux, PAD_UNITS) && inMid(uy, PAD_UNITS)
        else -> false
    }
}

/** Small centre slides keep motion alive; holding near a side still stops. */
private fun slideIntoStopIsSmall(
    sticky: Direction,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
): Boolean {
    // The centre cell spans units 50 to 98. The displacement is measured from that cell's edge on
    // the held side. With NORTH held, uy=55 gives 5, which is within 8, so the move continues;
    // uy=70 gives 20, so the result is Stop.
    val centerCell = (CELL_UNITS + GAP_UNITS)..(PAD_UNITS - CELL_UNITS - GAP_UNITS)
    val ux = x / width * PAD_UNITS
    val uy = y / height * PAD_UNITS
    val displacementFromCenterCell = when (sticky) {
        Direction.NORTH -> uy - centerCell.start
        Direction.SOUTH -> centerCell.endInclusive - uy
        Direction.WEST -> ux - centerCell.start
        Direction.EAST -> centerCell.endInclusive - ux
        else -> return false
    }
    return displacementFromCenterCell <= SMALL_SLIDE_UNITS
}

private fun chooseCardinal(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    horizontal: Direction,
    vertical: Direction,
): Direction {
    // The side-cell centres sit at 24 and 124 units, with 74 for the middle. For the corner point
    // (10,20), the distance to WEST (24,74) is about 55.8 and to NORTH (74,24) about 64.1, so WEST
    // wins. On a tie, the vertical direction wins.
    val horizontalDistance = distance(x, y, centerX(horizontal, width), centerY(horizontal, height))
    val verticalDistance = distance(x, y, centerX(vertical, width), centerY(vertical, height))
    return if (horizontalDistance < verticalDistance) horizontal else vertical
}

/** True when [other] is closer than [sticky] by more than a hysteresis margin. */
private fun clearlyCloser(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    other: Direction,
    sticky: Direction,
): Boolean {
    // The margin scales with pad size: a 300-px square gives 300/3*0.22 = 22 px that the new
    // direction must beat.
    val hysteresis = min(width, height) / 3f * 0.22f
    return distance(x, y, centerX(other, width), centerY(other, height)) + hysteresis <
        distance(x, y, centerX(sticky, width), centerY(sticky, height))
}

/**
 * A non-horizontal direction uses the centre column.
 */
private fun centerX(direction: Direction, width: Float): Float = when (direction) {
    Direction.WEST -> width * 24f / PAD_UNITS
    Direction.EAST -> width * 124f / PAD_UNITS
    else -> width * 74f / PAD_UNITS
}

private fun centerY(direction: Direction, height: Float): Float = when (direction) {
    Direction.NORTH -> height * 24f / PAD_UNITS
    Direction.SOUTH -> height * 124f / PAD_UNITS
    else -> height * 74f / PAD_UNITS
}

private fun distance(x: Float, y: Float, cx: Float, cy: Float): Float {
    val dx = x - cx
    val dy = y - cy
    return sqrt(dx * dx + dy * dy)
}
