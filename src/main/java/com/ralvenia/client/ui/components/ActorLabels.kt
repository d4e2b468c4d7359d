/*
 * Picks the latest recent chat line per speaker on the current map and draws name tags with
 * optional speech bubbles over actors. nearbySpeech filters messages by map, age and content.
 * rememberNearbySpeech keeps that result current as entries expire. drawActorLabel measures and
 * places a name box, then a bubble above the box or below the actor.
 */
package com.ralvenia.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.game.ChatEntry
import com.ralvenia.client.protocol.MapName

import kotlinx.coroutines.delay

const val SPEECH_LIFETIME_MS = 7000L

private val labelBackground = Color(0xDB131718)
private val spokenBackground = Color(0xF22A2522)
private val ownName = Color(0xFFF9DE9B)
private val otherName = Color(0xFFE7EEEE)

fun nearbySpeech(
  map: MapName,
  messages: List<ChatEntry>,
  now: Long,
) = buildMap {
  // When one speaker has several matches, later entries overwrite earlier ones, so the last match
  // in list order is kept.
  messages.forEach { entry ->
    val speakerId = entry.speakerId
    if (speakerId != null &&
      entry.spokenOn == map &&
      now - entry.timestamp in 0..<SPEECH_LIFETIME_MS &&
      entry.message.isNotBlank()
    ) {
      put(speakerId, entry)
    }
  }
}

@Composable
fun rememberNearbySpeech(
  map: MapName,
  messages: List<ChatEntry>,
): Map<String, ChatEntry> = key(map, messages) {
  val initial = nearbySpeech(map, messages, System.currentTimeMillis())
  produceState(initial) {
    // Recompute each time the oldest shown message expires.
    while (value.isNotEmpty()) {
      val firstExpiry = value.values.minOf { it.timestamp } + SPEECH_LIFETIME_MS
      // The floor of 1 ms stops a zero or negative delay from spinning when the expiry has already
      // passed.
      delay((firstExpiry - System.currentTimeMillis()).coerceAtLeast(1L))
      value = nearbySpeech(map, messages, System.currentTimeMillis())
    }
  }.value
}

fun DrawScope.drawActorLabel(
  measurer: TextMeasurer,
  name: String,
  message: String?,
  self: Boolean,
  x: Float,
  y: Float,
  tileSize: Float,
) {
  // Skips blank names and anchors outside the canvas.
  if (name.isBlank() || x !in 0f..size.width || y !in 0f..size.height) return

  val pad = 3.dp.toPx()
  val available = (size.width - pad * 2).toInt()
  // Stops drawing when the canvas is no wider than the padding on both sides.
  if (available < 1) return

  val style = TextStyle(
    color = if (self) ownName else otherName,
    fontSize = 11.sp,
  )
  val text = measurer.measure(
    text = name,
    style = style,
    maxLines = 1,
    softWrap = false,
    overflow = TextOverflow.Ellipsis,
    constraints = Constraints(maxWidth = minOf(available, 120.dp.roundToPx())),
  )

  val textWidth = text.size.width + pad * 2
  val textHeight = text.size.height + pad
  // Centres the box on x and clamps it to the canvas. The floor of 0 keeps the range valid when
  // the box is wider than the canvas.
  val textX = (x - textWidth / 2f).coerceIn(0f, (size.width - textWidth).coerceAtLeast(0f))
  val above = y - tileSize - textHeight
  // Prefers a spot above the tile. With y 20, tileSize 32 and textHeight 16, above is -28, so the
  // box goes to 37.6 below the anchor.
  val textY = (if (above >= 0f) above else y + tileSize * 0.55f).coerceIn(
    0f,
    (size.height - textHeight).coerceAtLeast(0f),
  )
  val corner = CornerRadius(pad, pad)
  drawRoundRect(labelBackground, Offset(textX, textY), Size(textWidth, textHeight), corner)
  drawText(text, topLeft = Offset(textX + pad, textY + pad / 2))

  // Without a message, only the name box is drawn.
  val spoken = message ?: return
  val detail = measurer.measure(
    text = spoken.take(160),
    style = TextStyle(Color.White, fontSize = 12.sp),
    maxLines = 3,
    softWrap = true,
    overflow = TextOverflow.Ellipsis,
    constraints = Constraints(maxWidth = minOf(available, 148.dp.roundToPx())),
  )
  val bubbleWidth = detail.size.width + pad * 2
  val bubbleHeight = detail.size.height + pad * 2
  val bubbleX = (x - bubbleWidth / 2f).coerceIn(0f, (size.width - bubbleWidth).coerceAtLeast(0f))
  val nearName = textY - bubbleHeight - pad
  // The fallback sits below both the name box and the actor's lower offset, so the bubble never
  // covers either.
  val farName = maxOf(textY + textHeight + pad, y + tileSize * 0.55f)
  val bubbleY = (if (nearName >= 0f) nearName else farName).coerceIn(
    0f,
    (size.height - bubbleHeight).coerceAtLeast(0f),
  )
  drawRoundRect(spokenBackground, Offset(bubbleX, bubbleY), Size(bubbleWidth, bubbleHeight), corner)
  drawText(detail, topLeft = Offset(bubbleX + pad, bubbleY + pad))
}
