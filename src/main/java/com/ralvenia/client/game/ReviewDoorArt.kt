/*
 * Serializable pair of closed and open art strings for a door at x, y.
 */
package com.ralvenia.client.game

import kotlinx.serialization.Serializable

@Serializable
data class ReviewDoorArt(
    val x: Int,
    val y: Int,
    val closed: String,
    val open: String
)
