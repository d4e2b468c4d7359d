package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

/** A named rectangle of tiles, from (x, y) across width columns and height rows. */
@Serializable
data class MapLandmark(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) {
    fun contains(x: Int, y: Int): Boolean =
        x in this.x until this.x + width && y in this.y until this.y + height
}
