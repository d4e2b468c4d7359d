/*
 * Three outcomes of a pad touch, consumed by `HudPadHold.apply`.
 */
package com.ralvenia.client.ui.components

import com.ralvenia.client.protocol.Direction

/** Classification of a finger position on the walk pad. */
sealed class HudPadHit {
    data class Move(val direction: Direction) : HudPadHit()
    data object Stop : HudPadHit()
    /** Outside the pad square: clears the held direction without showing stop. */
    data object Outside : HudPadHit()
}
