/*
 * Holds current and maximum HP, with a display label and a float ratio of current to maximum.
 */
package com.ralvenia.client.protocol

data class PlayerHealth(
    val current: Int,
    val maximum: Int,
) {
    val label: String get() = "HP $current/$maximum"
    val fraction: Float get() = current.toFloat() / maximum
}
