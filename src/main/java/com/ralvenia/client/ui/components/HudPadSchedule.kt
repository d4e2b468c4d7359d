/*
 * Three outcomes a caller can return: arm after a millisecond delay, cancel, or keep.
 */
package com.ralvenia.client.ui.components

sealed class HudPadSchedule {
    data class Arm(val delayMs: Long) : HudPadSchedule()
    data object Cancel : HudPadSchedule()
    data object Keep : HudPadSchedule()
}
