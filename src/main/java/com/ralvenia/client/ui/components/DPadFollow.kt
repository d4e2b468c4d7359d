/*
 * Follows the first pointer pressed on the pad and passes each position's hit result to the repeat
 * controller until that pointer lifts or the gesture ends.
 */
package com.ralvenia.client.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.ralvenia.client.protocol.Direction

internal suspend fun AwaitPointerEventScope.followDrag(
  controller: HudPadRepeat,
  slop: Float,
  inset: Float,
) {
  val press = awaitFirstDown(requireUnconsumed = false)
  press.consume()
  val pointer = press.id
  var held: Direction? = null

  fun follow(position: Offset) {
    val hit = hudPadHit(position.x, position.y, size.width.toFloat(), size.height.toFloat(), slop, held, inset)
    // The last move direction goes into the next hudPadHit call, and a non-move hit clears it.
    held = (hit as? HudPadHit.Move)?.direction
    controller.apply(hit)
  }

  try {
    follow(press.position)
    while (true) {
      val event = awaitPointerEvent()
      val change = event.changes.find { it.id == pointer }
      // Events from other pointers are ignored. The loop ends if the tracked pointer is gone and
      // nothing is pressed.
      if (change == null) {
        if (event.changes.none { it.pressed }) break
        continue
      }
      if (!change.pressed) {
        change.consume()
        break
      }
      follow(change.position)
      change.consume()
    }
  } finally {
    // Runs on cancellation as well, so repeating always stops.
    controller.release()
  }
}
