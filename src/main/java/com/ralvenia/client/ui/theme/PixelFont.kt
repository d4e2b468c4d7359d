/*
 * Draws text as pixel-art glyphs cut from a font atlas asset onto a Canvas sized to the string,
 * giving each glyph a one-cell drop shadow. PixelGlyphs decides which strings the atlas can show
 * and maps characters to atlas indices. An unsupported string or a failed atlas load falls back to
 * a Material Text with the same size and color.
 */
package com.ralvenia.client.ui.theme

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

@Composable
fun BitmapText(
  text: String,
  modifier: Modifier = Modifier,
  fontSize: Dp = 15.dp,
  color: Color = Color(0xFFF5F1E8)
) {
  val context = LocalContext.current
  // A missing or unreadable atlas falls back to the regular text below.
  val atlas = remember(context) { runCatching { context.assets.open("ui/ui_font_5x7.png").use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull() }
  if (!PixelGlyphs.supports(text) || atlas == null) { Text(text, modifier = modifier, color = color, fontSize = with(LocalDensity.current) { fontSize.toSp() }); return }
  val density = LocalDensity.current
  // Glyphs are seven cells tall, so 15.dp at 2x density gives 30px / 7 = 4px per cell after
  // truncation, and a cell is never smaller than 1px.
  val cell = with(density) { fontSize.toPx() / 7f }.toInt().coerceAtLeast(1)
  // Each character takes 6 cells plus one for the shadow offset, and 13 rows hold a 12-row glyph
  // plus its one-cell drop. The semantics carry the text because the Canvas holds none.
  Canvas(modifier = modifier.size(width = with(density) { ((text.length * 6 + 1) * cell).toDp() }, height = with(density) { (13 * cell).toDp() }).clipToBounds().semantics { contentDescription = text; this.text = AnnotatedString(text) }) {
    text.forEachIndexed { index, c ->
      val glyph = PixelGlyphs.index(c) ?: return@forEachIndexed
      // The atlas holds 32 glyphs per row in 6x13 cells with a 1px border.
      val src = IntOffset(1 + (glyph % 32) * 6, 1 + (glyph / 32) * 13)
      val glyphSize = IntSize(5, 12)
      val dst = IntOffset(index * 6 * cell, 0)
      val scaled = IntSize(5 * cell, 12 * cell)
      // Dark copy offset by one cell as a drop shadow, then the glyph itself.
      drawImage(atlas, src, glyphSize, IntOffset(dst.x + cell, cell), scaled, colorFilter = ColorFilter.tint(Color(0xFF0B0C0B)), filterQuality = FilterQuality.None)
      drawImage(atlas, src, glyphSize, dst, scaled, colorFilter = ColorFilter.tint(color), filterQuality = FilterQuality.None)
    }
  }
}
