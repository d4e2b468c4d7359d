/*
 * Draws the login screen's backdrop, framed panel and buttons in Compose, each choosing its look
 * from the screen orientation read out of LocalConfiguration. Portrait gets flat, square styling:
 * a canvas-drawn tile pattern, a plainly bordered panel and a muted button fill. Any other
 * orientation loads a bitmap backdrop from the app's assets, clips panels and buttons to cut
 * corners, and layers gradients from NeonLoginColors. The functions share no state; each button
 * keeps its own press state, and orientation is read again on every recomposition, so rotating the
 * screen restyles everything.
 */
package com.ralvenia.client.ui.screens

import android.content.res.Configuration
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun NeonLoginBackground() {
    // Only portrait takes the canvas branch; landscape or an undefined orientation falls through
    // to the bitmap path.
    val portrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    if (portrait) {
        // Portrait draws a tiled checkerboard backdrop with a few blocks instead of the bitmap asset.
        Canvas(Modifier.fillMaxSize().background(Color(0xFF202B1A))) {
            val tile = 48.dp.toPx()
            // Truncating the tile count and then looping over the inclusive range 0..tilesX adds
            // one extra column and row. For example, 48dp at density 2 is 96px, and a width of
            // 1080px gives 11.25, which becomes 11, so 12 columns are drawn and the partial strip
            // at the edge is covered.
            val tilesX = (size.width / tile).toInt()
            val tilesY = (size.height / tile).toInt()
            for (x in 0..tilesX) {
                for (y in 0..tilesY) {
                    // Adding x and y and taking parity makes neighbouring tiles alternate between
                    // the two shades.
                    val color = if ((x + y) % 2 == 0) Color(0xFF293722) else Color(0xFF25311F)
                    // Each tile is inset 2px on every side, so a 4px seam of the canvas background
                    // shows between tiles.
                    drawRect(color, topLeft = Offset(x * tile + 2f, y * tile + 2f), size = Size(tile - 4f, tile - 4f))
                }
            }
            // These blocks are sized as fractions of the canvas so they scale with the screen.
            // This one spans x .35–.65 and y .18–.37.
            drawRect(Color(0xFF30302D), topLeft = Offset(size.width * .35f, size.height * .18f), size = Size(size.width * .3f, size.height * .19f))
            // This block is drawn after the previous one, so it sits on top. It spans x .43–.57
            // and y .24–.37, sharing that block's bottom edge.
            drawRect(Color(0xFF171513), topLeft = Offset(size.width * .43f, size.height * .24f), size = Size(size.width * .14f, size.height * .13f))
            // This block spans x .32–.68 from y .39 down to the bottom edge.
            drawRect(Color(0xFF34332F), topLeft = Offset(size.width * .32f, size.height * .39f), size = Size(size.width * .36f, size.height * .61f))
        }
        // The early return keeps the portrait backdrop from also loading and drawing the bitmap.
        return
    }

    val context = LocalContext.current
    // Keying remember on the context decodes the asset once per context instead of on every
    // recomposition.
    val original = remember(context) {
        // A missing asset or a read failure becomes null instead of crashing, and so does a stream
        // BitmapFactory cannot decode.
        runCatching {
            // Turning off inScaled stops density scaling, so the bitmap keeps the file's own pixel
            // size.
            BitmapFactory.Options().apply { inScaled = false }
                .let { options -> context.assets.open("ui/login_neon_room_v1.png").use { BitmapFactory.decodeStream(it, null, options)?.asImageBitmap() } }
        }.getOrNull()
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(NeonLoginColors.Surface, NeonLoginColors.Ink))),
        contentAlignment = Alignment.TopStart,
    ) {
        // When decoding failed, only the gradient and the overlay are shown.
        original?.let {
            // Cropped to fill the screen, without filtering so the pixels stay sharp.
            Image(
                bitmap = it,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.None,
            )
        }
        // Darkening gradient laid over the image.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x18070A15), Color.Transparent, Color(0x78040710)),
                    ),
                ),
        )
    }
}

@Composable
fun NeonLoginPanel(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The portrait panel is never clipped; it gets a square 3dp border around its translucent
    // fill.
    if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) {
        Column(
            modifier
                .background(Color(0xF2151714))
                .border(3.dp, Color(0xFFD9C597))
                .padding(contentPadding),
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            content = content,
        )
        return
    }

    // Layered frame: gradient fill, gradient outer stroke, then a faint inner stroke.
    val frame = CutCornerShape(10.dp)
    // Clipping comes before the background so the gradient follows the cut corners. The 4dp
    // padding between the two borders leaves a gap, and the inner border's 7dp cut is smaller so
    // it runs parallel inside the 10dp outer one.
    Column(
        modifier
            .clip(frame)
            .background(
                Brush.verticalGradient(
                    listOf(
                        NeonLoginColors.Surface.copy(alpha = .97f),
                        NeonLoginColors.Ink.copy(alpha = .98f),
                    ),
                ),
            )
            .border(
                width = 2.dp,
                brush = Brush.linearGradient(
                    listOf(
                        NeonLoginColors.Magenta.copy(alpha = .8f),
                        Color(0xFF42366D),
                        NeonLoginColors.Cyan.copy(alpha = .7f),
                    ),
                ),
                shape = frame,
            )
            .padding(4.dp)
            .border(1.dp, NeonLoginColors.Magenta.copy(alpha = .18f), CutCornerShape(7.dp))
            .padding(contentPadding),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment,
        content = content,
    )
}

@Composable
fun NeonLoginButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    compact: Boolean = false,
) {
    val portrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Remembering the source keeps it across recompositions. Passing the same instance to
    // clickable is what lets collectIsPressedAsState see presses.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Primary buttons use amber for their tint, border and text; other buttons use cyan.
    val accent = if (primary) NeonLoginColors.Amber else NeonLoginColors.Cyan
    val shape = CutCornerShape(6.dp)
    // In portrait the fill ignores primary, so primary buttons differ only by accent and text
    // colour there.
    val fill = if (portrait) {
        listOf(Color(0xFF514C3A), Color(0xFF262820))
    } else if (primary) {
        listOf(Color(0xFF48293E), Color(0xFF251222))
    } else {
        listOf(Color(0xFF18233B), Color(0xFF0D1225))
    }
    // The clickable has no indication, so the pressed tint and full-opacity border are the only
    // press feedback. Padding comes after clickable, so the whole padded area responds to taps.
    Box(
        modifier
            .defaultMinSize(minHeight = 48.dp)
            .clip(shape)
            .background(Brush.verticalGradient(fill))
            .background(accent.copy(alpha = if (pressed) .18f else 0f))
            .border(1.dp, accent.copy(alpha = if (pressed) 1f else .65f), shape)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
            .padding(horizontal = if (compact) 10.dp else 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.titleSmall,
            color = if (primary) NeonLoginColors.Amber else NeonLoginColors.Text,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
