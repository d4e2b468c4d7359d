/*
 * Lays out the in-game top HUD over the full safe-drawing area: a fixed-size status panel at the
 * top left, an objective chip centred at the top, a clickable minimap at the top right, and an
 * optional feed line and progress bar near the bottom. The outer composable measures the space
 * left between the corner panels to choose the chip's width and row, and it loads the red banner
 * bitmap only when the objective is highlighted. That one bitmap goes to both the chip and the
 * minimap. The minimap paints a 9x7 tile window around the player, then objective markers, then
 * the player dot. Herald markers get a ring, arrow and banner treatment.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.assets.rememberAssetRegistry
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.TileCode
import com.ralvenia.client.ui.components.HighCityVisualKind
import com.ralvenia.client.ui.theme.ClassicResourceBar
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.ClassicStatusDot
import com.ralvenia.client.ui.theme.HeraldReviewArt
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.rememberHeraldReviewArt
import com.ralvenia.client.ui.theme.rememberUiTextures

import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * Fixed size of the status panel. It also sets the width reserved on each side of the centred
 * objective chip.
 */
private val HUD_STATUS_SIZE = SizeDp(136.dp, 58.dp)

/**
 * Fixed minimap size. Its height also sets how far the objective chip drops when it moves below
 * the minimap.
 */
private val HUD_MINIMAP_SIZE = SizeDp(92.dp, 76.dp)

/**
 * Receives every HUD value from the caller and keeps no state of its own besides the remembered
 * banner. Nullable inputs hide their element (feed, progress bar) or fall back to placeholder
 * text.
 */
@Composable
fun HudTopOverlay(
    playerName: String?,
    me: PlayerPublic?,
    playerCount: Int,
    gold: Int?,
    connectionLabel: String,
    connectionHealthy: Boolean,
    questProgress: Float?,
    objectiveTitle: String,
    objective: String,
    feedText: String?,
    mapData: MapData?,
    objectiveMarkers: List<Pair<Int, Int>>,
    onOpenSheet: () -> Unit,
    modifier: Modifier = Modifier,
    highlightObjective: Boolean = false,
) {
    // BoxWithConstraints supplies maxWidth and maxHeight after the safe-drawing insets, so the
    // width and height checks below use only the visible area.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .testTag("HudV2_TopOverlay"),
    ) {
        // The status panel is drawn first, and later siblings in the Box draw over it where they
        // overlap.
        HudCompactStatus(
            playerName = playerName,
            playerCount = playerCount,
            gold = gold,
            connectionLabel = connectionLabel,
            connectionHealthy = connectionHealthy,
            player = me,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 8.dp, top = 12.dp),
        )
        // The thresholds below are in sp and converted to dp, so they grow with the font scale. At
        // 1.0 scale, 112.sp is 112dp.
        val density = LocalDensity.current
        // Width left between the status panel and the minimap on either side
        val availableChipWidth = maxWidth - ((HUD_STATUS_SIZE.width + 16.dp) * 2)
        // When too narrow, the chip drops below the minimap and takes the full width
        val veryTightWidth = availableChipWidth < with(density) { 112.sp.toDp() } + 40.dp
        // For example, a maxWidth of 400dp leaves 400 - (136 + 16) * 2 = 96dp. That is below 112 +
        // 40 = 152dp, so the layout counts as tight and the chip gets 384dp, which the 300.sp cap
        // below then limits.
        val chipWidth = if (veryTightWidth) maxWidth - 16.dp else availableChipWidth
        // The asset registry is requested only while the objective is highlighted. Otherwise there
        // is no registry and so no banner bitmap.
        val registry = if (highlightObjective) rememberAssetRegistry() else null
        // Keyed on the registry, so the sprite lookup runs again only when the registry instance
        // changes. A null registry or a missing sprite leaves the bitmap null.
        val objectiveBitmap = remember(registry) {
            registry?.worldSprite(HighCityVisualKind.BANNER_RED.registryAssetId)?.image
        }
        // The place-name line needs three things: a highlighted objective, a chip that stays
        // beside the minimap, and at least 140.sp of height.
        HudObjectiveChip(
            highlighted = highlightObjective,
            showLocation = highlightObjective &&
                !veryTightWidth &&
                maxHeight >= with(density) { 140.sp.toDp() },
            banner = objectiveBitmap,
            title = objectiveTitle,
            objective = objective,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = if (veryTightWidth) HUD_MINIMAP_SIZE.height + 16.dp else 10.dp)
                .widthIn(
                    max = chipWidth.coerceAtLeast(1.dp).coerceAtMost(with(density) { 300.sp.toDp() }),
                ),
        )
        // The minimap gets the same banner bitmap as the chip, and it uses herald-style markers
        // whenever the objective is highlighted.
        HudMiniMap(
            me = me,
            mapData = mapData,
            objectiveMarkers = objectiveMarkers,
            heraldObjective = highlightObjective,
            banner = objectiveBitmap,
            onOpen = onOpenSheet,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 10.dp, end = 18.dp),
        )
        // A null, empty or whitespace-only feed shows nothing at all rather than an empty strip.
        feedText?.takeIf { it.isNotBlank() }?.let { feed ->
            Text(
                text = feed,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 62.dp)
                    .width(280.dp)
                    .background(Color(0xB3090E15), RoundedCornerShape(3.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
                    .testTag("HudV2_CollapsedFeed"),
                color = ClassicShellColors.text,
                fontSize = 10.sp,
                lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyle(
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(1f, 1f),
                        blurRadius = 1f,
                    ),
                ),
            )
        }
        // A null progress value omits the bar entirely. Each HUD-specific texture falls back to
        // its general counterpart when missing.
        questProgress?.let { progress ->
            val textures = rememberUiTextures()
            ClassicResourceBar(
                label = "Codex",
                progress = progress,
                frame = textures.hudXpFill ?: textures.mpFill,
                track = textures.hudBarTrack ?: textures.barTrack,
                slice = textures.hudBarSlice,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 56.dp)
                    .width(180.dp)
                    .testTag("HudV2_XpLine"),
                height = 3.dp,
            )
        }
    }
}

/**
 * Compact two-row status panel above a health bar. The first row holds the connection dot, the
 * name and the gold. The second row holds the connection label and the player count.
 */
@Composable
private fun HudCompactStatus(
    playerName: String?,
    playerCount: Int,
    gold: Int?,
    connectionLabel: String,
    connectionHealthy: Boolean,
    player: PlayerPublic?,
    modifier: Modifier = Modifier,
) {
    // Uses the HUD-specific panel frame when available, otherwise the general panel frame. The
    // dark rounded background sits under the frame.
    val textures = rememberUiTextures()
    NineSliceBox(
        texture = textures.hudPanelFrame ?: textures.panelFrame,
        slice = textures.hudPanelSlice.takeIf { textures.hudPanelFrame != null } ?: textures.panelSlice,
        modifier = modifier
            .size(HUD_STATUS_SIZE.width, HUD_STATUS_SIZE.height)
            .background(Color(0xD9090E15), RoundedCornerShape(4.dp))
            .testTag("HudV2_Status"),
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 5.dp),
        cornerRadius = 4.dp,
    ) {
        // Everything is stacked inside a box of fixed HUD_STATUS_SIZE. Fixed widths and
        // single-line ellipsis keep long text from growing the panel.
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Dot colour depends only on connectionHealthy; the label text does not affect
                    // it.
                    ClassicStatusDot(
                        if (connectionHealthy) ClassicShellColors.good else ClassicShellColors.danger,
                        Modifier.size(7.dp),
                    )
                    // A null name shows the fallback text. The 72dp width leaves room on the row
                    // for the gold figure.
                    Text(
                        text = playerName ?: "Adventurer",
                        modifier = Modifier.width(72.dp),
                        color = ClassicShellColors.text,
                        fontSize = 10.sp,
                        lineHeight = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Null gold shows a dash instead of a number, so the row keeps its shape before
                // the value is known.
                Text(
                    text = gold?.let { "G $it" } ?: "G —",
                    color = ClassicShellColors.brass,
                    fontSize = 9.sp,
                    lineHeight = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = androidx.compose.ui.Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = connectionLabel,
                    modifier = Modifier.width(88.dp),
                    color = ClassicShellColors.mutedText,
                    fontSize = 8.sp,
                    lineHeight = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Prints the count with a leading plus sign exactly as given, with no formatting
                // for zero or large values.
                Text(
                    text = "+$playerCount",
                    color = ClassicShellColors.rune,
                    fontSize = 8.sp,
                    lineHeight = 10.sp,
                )
            }
            // Health bar for the player; the player may be null.
            PlayerHealthBar(player)
        }
    }
}

/**
 * Objective label inside a nine-slice frame. When highlighted it switches to herald art, if that
 * art is available, along with larger text and optional banner and place lines.
 */
@Composable
private fun HudObjectiveChip(
    highlighted: Boolean,
    showLocation: Boolean,
    banner: ImageBitmap?,
    title: String,
    objective: String,
    modifier: Modifier = Modifier,
) {
    val textures = rememberUiTextures()
    // An empty or blank objective falls back to the title, so the chip always shows some text.
    val label = if (objective.isBlank()) title else objective
    val heraldArt = if (highlighted) rememberHeraldReviewArt(HeraldReviewArt.OBJECTIVE) else null
    val parchmentInk = Color(0xFF2C1A0E)
    // Texture priority: herald art (only fetched when highlighted), then the HUD chip frame, then
    // the generic button frame.
    val shellTexture = heraldArt ?: textures.hudChipFrame ?: textures.buttonFrame
    // Herald art uses a fixed slice of 9. The other frames use the HUD chip slice.
    val shellSlice = if (heraldArt != null) 9 else textures.hudChipSlice
    NineSliceBox(
        texture = shellTexture,
        slice = shellSlice,
        modifier = modifier
            .then(
                if (heraldArt == null) {
                    // The translucent dark backing is applied only without herald art. The herald
                    // art draws its own opaque look.
                    Modifier.background(Color(0xD9090E15), RoundedCornerShape(3.dp))
                } else {
                    Modifier
                },
            )
            .semantics {
                // Screen readers get the place and banner wording only in the highlighted state.
                // Otherwise they hear the title and objective, even when the visible label is the
                // title alone.
                contentDescription = if (highlighted) {
                    "$label. Southern plaza. Red banner."
                } else {
                    "$title. $objective"
                }
            }
            .testTag("HudV2_Objective"),
        contentPadding = if (heraldArt != null) {
            // Herald art gets wider padding and square corners, matching its frame.
            PaddingValues(horizontal = 15.dp, vertical = 7.dp)
        } else PaddingValues(horizontal = 8.dp, vertical = 4.dp),
        cornerRadius = if (heraldArt != null) 0.dp else 3.dp,
    ) {
        Row(
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The banner is shown whenever a bitmap was passed. The caller only supplies one while
            // the objective is highlighted.
            if (banner != null) {
                Image(
                    bitmap = banner,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp, 24.dp),
                    filterQuality = FilterQuality.None,
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
            ) {
                Text(
                    text = label,
                    color = when {
                        // Colour order: parchment ink on herald art, brass when highlighted
                        // without herald art, normal text colour otherwise.
                        heraldArt != null -> parchmentInk
                        highlighted -> ClassicShellColors.brass
                        else -> ClassicShellColors.text
                    },
                    fontSize = if (highlighted) 14.sp else 11.sp,
                    lineHeight = if (highlighted) 17.sp else 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The location line uses the same ink rule as the label, at a smaller and fixed
                // size.
                if (showLocation) {
                    Text(
                        text = "Southern plaza",
                        color = if (heraldArt != null) parchmentInk else ClassicShellColors.text,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                    )
                }
            }
        }
    }
}

/**
 * Draws a local 9x7 tile view around the player, with objective markers and the player dot. It is
 * clickable and announced as a button only when onOpen is given.
 */
@Composable
fun HudMiniMap(
    me: PlayerPublic?,
    mapData: MapData?,
    objectiveMarkers: List<Pair<Int, Int>>,
    heraldObjective: Boolean,
    banner: ImageBitmap?,
    onOpen: (() -> Unit)?,
    modifier: Modifier = Modifier,
    playerColor: Color = Color(0xFF57C6E0),
    portrait: Boolean = false,
) {
    // The remembered interaction source survives recomposition. Passing a null indication means a
    // press shows no ripple.
    val textures = rememberUiTextures()
    val interactionSource = remember { MutableInteractionSource() }
    // Frame size is fixed at HUD_MINIMAP_SIZE whatever the map size. The portrait flag changes
    // only the wording, marker shape and north label.
    NineSliceBox(
        texture = textures.hudMinimapFrame ?: textures.buttonFrame,
        slice = textures.hudMinimapSlice,
        modifier = modifier
            .size(HUD_MINIMAP_SIZE.width, HUD_MINIMAP_SIZE.height)
            .then(
                if (onOpen == null) Modifier else Modifier
                    .semantics {
                        // Portrait describes a local minimap that opens details. Landscape
                        // describes opening the world map. Each wording mentions the red banner
                        // when herald mode is on.
                        contentDescription = if (portrait) {
                            if (heraldObjective) {
                                "Local minimap, red banner marks the herald. Open details and actions."
                            } else {
                                "Local minimap; open details and actions"
                            }
                        } else {
                            if (heraldObjective) {
                                "Open world map. The red banner marks the herald."
                            } else {
                                "Open world map"
                            }
                        }
                        // Role and click are added together, so a null onOpen leaves the minimap
                        // inert and unlabelled.
                        role = Role.Button
                    }
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onOpen,
                    )
            )
            .testTag("HudV2_Minimap"),
        contentPadding = PaddingValues(6.dp),
        cornerRadius = 4.dp,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            // When mapData is null, every tile falls back to the unknown colour below.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // With no player position nothing is drawn inside the frame, neither tiles nor
                // markers.
                val current = me ?: return@Canvas
                // 9x7 tile window centred on the player
                val tile = minOf(size.width / 9f, size.height / 7f)
                // The grid is centred on the canvas. In the 80x64 example, originX is 0 and
                // originY is (64 - 62.2) / 2 ≈ 0.9.
                val originX = (size.width - 9f * tile) / 2f
                val originY = (size.height - 7f * tile) / 2f
                for (gy in 0 until 7) {
                    for (gx in 0 until 9) {
                        // Subtracting 4 and 3 puts the player's tile in grid cell (4, 3), the
                        // centre cell. The centre of that cell lands exactly on the canvas centre
                        // used below.
                        val worldX = current.x + gx - 4
                        val worldY = current.y + gy - 3
                        val code = mapData?.tileAt(worldX, worldY) ?: TileCode.UNKNOWN
                        // Each cell is drawn half a pixel smaller than its step, so a thin gap
                        // separates tiles.
                        drawRect(
                            color = minimapColor(code),
                            topLeft = Offset(originX + gx * tile, originY + gy * tile),
                            size = Size(tile - 0.5f, tile - 0.5f),
                        )
                    }
                }
                val center = Offset(size.width / 2f, size.height / 2f)
                objectiveMarkers.forEach { (objectiveX, objectiveY) ->
                    val dx = (objectiveX - current.x).toFloat()
                    val dy = (objectiveY - current.y).toFloat()
                    // Markers outside the window are clamped to its edge
                    val scale = maxOf(kotlin.math.abs(dx) / 4f, kotlin.math.abs(dy) / 3f).coerceAtLeast(1f)
                    // In that example the marker sits 4 tiles right and 0.8 down, on the window's
                    // edge column. Markers inside the window keep their exact tile offset.
                    val marker = center + Offset(dx / scale * tile, dy / scale * tile)
                    // Herald mode wins over portrait. Its marker knows the true direction and
                    // whether it was clamped.
                    if (heraldObjective) {
                        drawHeraldMarker(marker, tile, banner, dx, dy, scale > 1f)
                    } else if (portrait) {
                        // Portrait draws a brass diamond spanning 0.36 tile from the centre in
                        // each direction.
                        val objectiveSize = tile * 0.36f
                        val path = Path().apply {
                            moveTo(marker.x, marker.y - objectiveSize)
                            lineTo(marker.x + objectiveSize, marker.y)
                            lineTo(marker.x, marker.y + objectiveSize)
                            lineTo(marker.x - objectiveSize, marker.y)
                            close()
                        }
                        drawPath(path, ClassicShellColors.brass)
                    } else {
                        drawCircle(
                            color = ClassicShellColors.brass,
                            radius = tile * 0.28f,
                            center = marker,
                        )
                    }
                }
                // The player dot is painted last, so it stays on top of tiles and markers. Its
                // radius never drops below 1.5px.
                drawCircle(
                    color = playerColor,
                    radius = (tile * 0.35f).coerceAtLeast(1.5f),
                    center = Offset(size.width / 2f, size.height / 2f),
                )
            }
            // The north label is drawn over the canvas at top centre only in portrait.
            if (portrait) {
                Text(
                    text = "N",
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.TopCenter)
                        .background(Color(0xE6111310))
                        .padding(horizontal = 4.dp),
                    color = ClassicShellColors.brass,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/**
 * Draws one herald marker from its clamped position, its raw offset from the player, and whether
 * it was clamped. The elements are a ring when on target, an arrow when off screen, and a banner
 * (or red dot) placed according to those cases.
 */
private fun DrawScope.drawHeraldMarker(
    center: Offset,
    tile: Float,
    banner: ImageBitmap?,
    dx: Float,
    dy: Float,
    offscreen: Boolean,
) {
    val gold = ClassicShellColors.brass
    // On target means the objective is on the player's own tile. In that case scale is 1 and the
    // marker coincides with the player dot.
    val onTarget = dx == 0f && dy == 0f
    // The ring has a 0.63-tile radius, so it shows around the player dot.
    if (onTarget) {
        drawCircle(
            color = gold,
            radius = tile * 0.63f,
            center = center,
            style = Stroke(width = tile * 0.20f),
        )
    }
    // Offscreen is true only when the clamp scale exceeded 1, so dx and dy cannot both be zero
    // here.
    if (offscreen) {
        // Arrow pointing towards the off-screen objective
        val angle = atan2(dy, dx)
        // Rotation is about the marker point. The path below is built pointing along +x, so after
        // rotation its tip faces the objective.
        rotate(
            degrees = (angle * 180.0 / Math.PI).toFloat(),
            pivot = center,
        ) {
            val arrowLength = tile * 0.46f
            val baseOffset = tile * 0.28f
            val arrowHalfWidth = tile * 0.55f
            val path = Path().apply {
                // Triangle with its tip 0.46 tile ahead and its base 0.28 tile behind the marker,
                // 1.1 tiles wide.
                moveTo(center.x + arrowLength, center.y)
                lineTo(center.x - baseOffset, center.y - arrowHalfWidth)
                lineTo(center.x - baseOffset, center.y + arrowHalfWidth)
                close()
            }
            drawPath(path, gold)
        }
    }
    val marker = when {
        // When on target, the banner is moved 1.4 tiles right so it does not cover the player dot.
        onTarget -> center + Offset(tile * 1.4f, 0f)
        offscreen -> {
            val norm = Offset(dx, dy)
            val len = norm.getDistance()
            // When off screen, the banner sits one tile back from the edge marker toward the
            // player, leaving the arrow visible. len is non-zero here because offscreen rules out
            // dx = dy = 0.
            center - (norm / len) * tile
        }
        else -> center
    }
    if (banner != null) {
        // The banner is scaled to two tiles tall with its aspect ratio kept. For tile 8.89 and a
        // 16x24 bitmap, h = 18 and w = 12. Both are at least 1, so a tiny tile still draws.
        val h = (tile * 2f).roundToInt().coerceAtLeast(1)
        val w = (banner.width.toFloat() * h / banner.height).roundToInt().coerceAtLeast(1)
        // Drawn centred on the chosen point, with nearest-neighbour filtering to keep pixel art
        // sharp.
        drawImage(
            image = banner,
            dstOffset = IntOffset((marker.x - w / 2f).roundToInt(), (marker.y - h / 2f).roundToInt()),
            dstSize = IntSize(w, h),
            filterQuality = FilterQuality.None,
        )
    } else {
        // Without a bitmap, a red dot stands in at the same position.
        drawCircle(ClassicShellColors.danger, tile * 0.45f, marker)
    }
}

/**
 * Maps each tile code to a fixed minimap colour. The when has no else branch, so a new TileCode
 * value will not compile until it is given a colour here.
 */
fun minimapColor(tile: TileCode): Color = when (tile) {
    TileCode.GRASS -> Color(0xFF274D2A)
    TileCode.STONE -> Color(0xFF686458)
    TileCode.WALL -> Color(0xFF171B1C)
    TileCode.WATER -> Color(0xFF245A72)
    TileCode.DOOR -> Color(0xFF8A5A2B)
    // The three tutorial tile codes share one colour.
    TileCode.TUTORIAL_MOVE,
    TileCode.TUTORIAL_CHAT,
    TileCode.TUTORIAL_TEM -> Color(0xFF435D39)
    TileCode.GATE_TO_AZURA -> Color(0xFFD9B063)
    // Unknown is used both for that code and for any cell the map has no data for, because tileAt
    // returned null or the map is absent.
    TileCode.UNKNOWN -> Color(0xFF05080D)
}
