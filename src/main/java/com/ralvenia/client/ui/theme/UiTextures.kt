/*
 * The HUD's look: the classic shell colours, the textures loaded once from the app's assets
 * (every field may be null, and each reader then draws its own fallback), and the nine-slice,
 * circle and bar pieces that draw those textures.
 */
package com.ralvenia.client.ui.theme

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.util.WeakHashMap
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Fixed colours for the HUD shell; when a texture is null, the fallbacks below draw NineSliceBox
 * in panelDeep and ironBright, TextureCircleBox in stone and ironBright, and ClassicResourceBar in
 * iron and rune.
 */
object ClassicShellColors {
    val void = Color(0xFF06080A)
    val stone = Color(0xFF2A2B27)
    val stoneLight = Color(0xFF3B3C36)
    val iron = Color(0xFF17191A)
    val ironBright = Color(0xFF8C8A7E)
    val panelDeep = Color(0xFF101214)
    val brass = Color(0xFFD9B77D)
    val warning = Color(0xFFE8B04A)
    val danger = Color(0xFFB3412F)
    val good = Color(0xFF5DAA5A)
    val rune = Color(0xFF7FC8E8)
    val text = Color(0xFFF0E7D0)
    val mutedText = Color(0xFFA39B88)
}

/** The HUD textures (null when the asset is missing) and their nine-slice borders in source pixels. */
class UiTextures(
    val panelFrame: ImageBitmap? = null,
    val dockFrame: ImageBitmap? = null,
    val buttonFrame: ImageBitmap? = null,
    val buttonPressedFrame: ImageBitmap? = null,
    val actionRing: ImageBitmap? = null,
    val actionRingDanger: ImageBitmap? = null,
    val hudActionRing: ImageBitmap? = null,
    val hudActionRingPressed: ImageBitmap? = null,
    val hudActionRingDanger: ImageBitmap? = null,
    val hudActionRingDisabled: ImageBitmap? = null,
    val hudPanelFrame: ImageBitmap? = null,
    val hudSheetFrame: ImageBitmap? = null,
    val hudChipFrame: ImageBitmap? = null,
    val hudChipActive: ImageBitmap? = null,
    val hudMinimapFrame: ImageBitmap? = null,
    val hudThumbCell: ImageBitmap? = null,
    val hudThumbCellPressed: ImageBitmap? = null,
    val hudThumbCellSelected: ImageBitmap? = null,
    val dpadFrame: ImageBitmap? = null,
    val dpadButton: ImageBitmap? = null,
    val dpadButtonPressed: ImageBitmap? = null,
    val mpFill: ImageBitmap? = null,
    val hudXpFill: ImageBitmap? = null,
    val barTrack: ImageBitmap? = null,
    val hudBarTrack: ImageBitmap? = null,
    val iconChat: ImageBitmap? = null,
    val iconBag: ImageBitmap? = null,
    val iconRune: ImageBitmap? = null,
    val iconGuide: ImageBitmap? = null,
    val panelSlice: Int = 8,
    val dockSlice: Int = 8,
    val buttonSlice: Int = 5,
    val dpadSlice: Int = 10,
    val hudThumbSlice: Int = 4,
    val hudPanelSlice: Int = 6,
    val hudSheetSlice: Int = 8,
    val hudChipSlice: Int = 5,
    val hudMinimapSlice: Int = 4,
    val hudBarSlice: Int = 2,
    val barSlice: Int = 2,
)

/**
 * One UiTextures per AssetManager; the weak keys let an entry go once its AssetManager is
 * unreachable elsewhere, and every access locks the map because WeakHashMap is not thread-safe.
 */
private val texturesByAssets = WeakHashMap<AssetManager, UiTextures>()
/**
 * Per AssetManager, decoded images by asset path; a stored null marks a path that failed to open
 * or decode.
 */
private val imagesByAssets = WeakHashMap<AssetManager, MutableMap<String, ImageBitmap?>>()

/** Decodes an image from the app's assets once per process; null when it is missing or unreadable. */
fun assetImage(assets: AssetManager, path: String): ImageBitmap? = synchronized(imagesByAssets) {
    // The inner map is made on the first request for this AssetManager; lookup and decoding both
    // run under the imagesByAssets lock, so concurrent callers wait instead of decoding one path
    // twice.
    val images = imagesByAssets.getOrPut(assets) { mutableMapOf() }
    // A missing image is remembered as null too, so it is looked for only once.
    if (path in images) images[path]
    else runCatching { assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull().also { images[path] = it }
}

/** The textures under assets/ui/, loaded on first use. */
@Composable
fun rememberUiTextures(): UiTextures {
    val assets = LocalContext.current.assets
    // remember keeps the result while the AssetManager stays the same, and the map below hands
    // that same instance to any other composition using it.
    return remember(assets) {
        synchronized(texturesByAssets) {
            // Only the first caller for an AssetManager builds the textures; later callers get the
            // stored instance, null fields included, without retrying missing assets.
            texturesByAssets.getOrPut(assets) {
                // Each name maps to a path under ui/, e.g. "dock_frame" to ui/dock_frame.png, and
                // goes through assetImage's per-path cache.
                fun ui(name: String) = assetImage(assets, "ui/$name.png")
                UiTextures(
                    panelFrame = ui("panel_frame"),
                    dockFrame = ui("dock_frame"),
                    buttonFrame = ui("button_frame"),
                    buttonPressedFrame = ui("button_pressed_frame"),
                    actionRing = ui("action_ring"),
                    actionRingDanger = ui("action_ring_danger"),
                    hudActionRing = ui("hud_action_ring"),
                    hudActionRingPressed = ui("hud_action_ring_pressed"),
                    hudActionRingDanger = ui("hud_action_ring_danger"),
                    hudActionRingDisabled = ui("hud_action_ring_disabled"),
                    hudPanelFrame = ui("hud_panel_frame"),
                    hudSheetFrame = ui("hud_sheet_frame"),
                    hudChipFrame = ui("hud_chip_frame"),
                    hudChipActive = ui("hud_chip_active"),
                    hudMinimapFrame = ui("hud_minimap_frame"),
                    hudThumbCell = ui("hud_thumb_cell"),
                    hudThumbCellPressed = ui("hud_thumb_cell_pressed"),
                    hudThumbCellSelected = ui("hud_thumb_cell_selected"),
                    dpadFrame = ui("dpad_frame"),
                    dpadButton = ui("dpad_button"),
                    dpadButtonPressed = ui("dpad_button_pressed"),
                    mpFill = ui("mp_fill"),
                    hudXpFill = ui("hud_xp_fill"),
                    barTrack = ui("bar_track"),
                    hudBarTrack = ui("hud_bar_track"),
                    iconChat = ui("icon_chat"),
                    iconBag = ui("icon_bag"),
                    iconRune = ui("icon_rune"),
                    iconGuide = ui("icon_guide"),
                )
            }
        }
    }
}

/** The herald's review art, from assets/ui/herald/; null when it is missing. */
@Composable
fun rememberHeraldReviewArt(art: HeraldReviewArt): ImageBitmap? {
    val assets = LocalContext.current.assets
    // Keyed on both the AssetManager and art, so a different art loads anew, while assetImage's
    // cache decodes each filename at most once per AssetManager.
    return remember(assets, art) { assetImage(assets, "ui/herald/${art.filename}") }
}

/**
 * A box framed by a nine-slice texture: the corners keep their size, the edges and the centre
 * stretch. [slice] is the border in source pixels, drawn at [borderWidth] or at a whole-pixel
 * scale of the density. Without a texture it draws a plain dark frame.
 */
@Composable
fun NineSliceBox(
    texture: ImageBitmap?,
    slice: Int,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    cornerRadius: Dp = 0.dp,
    alpha: Float = 1f,
    borderWidth: Dp? = null,
    fillCenter: Boolean = true,
    propagateMinConstraints: Boolean = false,
    content: @Composable BoxScope.() -> Unit = emptyNineSliceContent,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // Fallback without a texture: a near-opaque dark fill and a 1dp border, both scaled by alpha.
    val framed = if (texture == null) {
        modifier.clip(shape)
            .background(ClassicShellColors.panelDeep.copy(alpha = 0.92f * alpha))
            .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.48f * alpha), shape)
    } else {
        // drawBehind paints the slices before the content, so children sit on top of the frame.
        modifier.clip(shape).drawBehind {
            // An explicit borderWidth wins; otherwise slice is multiplied by the density rounded
            // down, never below 1, e.g. slice 8 gives 16 px at density 2.75 and 8 px at density
            // 0.75, so each source pixel covers whole screen pixels.
            val border = borderWidth?.toPx() ?: (slice * floor(density).coerceAtLeast(1f))
            drawNineSlice(texture, slice, border, alpha, fillCenter)
        }
    }
    // Padding comes after drawBehind in the chain, so the frame covers the whole box while the
    // content is inset by contentPadding.
    Box(framed.padding(contentPadding), propagateMinConstraints = propagateMinConstraints, content = content)
}

/**
 * Cuts image into a 3×3 grid s source pixels in from each side and draws each cell into the
 * matching cell of a grid b pixels in from the area's edges, so corners scale from s to b, edges
 * stretch along their length and the centre both ways.
 */
private fun DrawScope.drawNineSlice(image: ImageBitmap, slice: Int, border: Float, alpha: Float, fillCenter: Boolean) {
    // The source cut is at most half the image's smaller side so the two cuts never cross, e.g.
    // slice 8 on a 12×20 image becomes 6.
    val s = slice.coerceIn(0, minOf(image.width, image.height) / 2)
    // Same rule on the destination, e.g. a 16 px border in a 24 px high area becomes 12, leaving
    // the middle row zero high.
    val b = border.roundToInt().coerceIn(0, (minOf(size.width, size.height) / 2).toInt())
    val w = size.width.roundToInt()
    val h = size.height.roundToInt()
    val srcX = intArrayOf(0, s, image.width - s, image.width)
    val srcY = intArrayOf(0, s, image.height - s, image.height)
    val dstX = intArrayOf(0, b, w - b, w)
    val dstY = intArrayOf(0, b, h - b, h)
    for (row in 0..2) for (col in 0..2) {
        // Without fillCenter the centre cell stays undrawn and whatever lies behind shows through.
        if (row == 1 && col == 1 && !fillCenter) continue
        val srcSize = IntSize(srcX[col + 1] - srcX[col], srcY[row + 1] - srcY[row])
        val dstSize = IntSize(dstX[col + 1] - dstX[col], dstY[row + 1] - dstY[row])
        // Skips cells that are empty on either side, e.g. every corner when s or b is 0, or the
        // middle row and column when b is half the area.
        if (srcSize.width <= 0 || srcSize.height <= 0 || dstSize.width <= 0 || dstSize.height <= 0) continue
        // FilterQuality.None samples nearest-neighbour, so stretched pixels keep hard edges
        // instead of blurring.
        drawImage(image, IntOffset(srcX[col], srcY[row]), srcSize, IntOffset(dstX[col], dstY[row]), dstSize, alpha = alpha, filterQuality = FilterQuality.None)
    }
}

/** A round box showing [texture] scaled to it, or a plain stone circle without one. */
@Composable
fun TextureCircleBox(
    texture: ImageBitmap?,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val drawn = if (texture == null) {
        modifier.clip(CircleShape)
            .background(ClassicShellColors.stone.copy(alpha = 0.92f))
            .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.75f), CircleShape)
    } else {
        modifier.clip(CircleShape).drawBehind {
            // The whole texture is stretched to the box's size, unevenly if the box is not square,
            // and the circle clip trims whatever lies outside the round.
            drawImage(texture, IntOffset.Zero, IntSize(texture.width, texture.height), IntOffset.Zero,
                IntSize(size.width.roundToInt(), size.height.roundToInt()), filterQuality = FilterQuality.None)
        }
    }
    Box(drawn, contentAlignment = Alignment.Center, content = content)
}

/** A progress bar: [track] behind, [frame] as the fill up to [progress], both nine-sliced. */
@Composable
fun ClassicResourceBar(
    label: String,
    progress: Float,
    frame: ImageBitmap?,
    track: ImageBitmap?,
    slice: Int,
    modifier: Modifier = Modifier,
    height: Dp = 8.dp,
) {
    // Out-of-range progress is clamped, e.g. 1.3 draws and reads as full and -0.2 as empty.
    val filled = progress.coerceIn(0f, 1f)
    Box(
        modifier.height(height).semantics {
            // Read out as a rounded percentage of the clamped value, e.g. label "HP" and 0.456
            // give "HP 46%".
            contentDescription = "$label ${(filled * 100).roundToInt()}%"
            progressBarRangeInfo = ProgressBarRangeInfo(filled, 0f..1f)
        },
    ) {
        // The track fills the whole bar and is drawn first, so the fill covers it from the start
        // edge.
        Box(
            Modifier.matchParentSize().let {
                // Here slice serves directly as the border in pixels, without the density scaling
                // NineSliceBox applies.
                if (track == null) it.background(ClassicShellColors.iron) else it.drawBehind { drawNineSlice(track, slice, slice.toFloat(), 1f, true) }
            },
        )
        // At zero no fill box is made, leaving only the track.
        if (filled > 0f) {
            Box(
                Modifier.fillMaxHeight().fillMaxWidth(filled).let {
                    if (frame == null) it.background(ClassicShellColors.rune) else it.drawBehind { drawNineSlice(frame, slice, slice.toFloat(), 1f, true) }
                },
            )
        }
    }
}
