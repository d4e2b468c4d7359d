package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The eight directions a move can take; the wire values are lowercase. */
@Serializable
enum class Direction {
    @SerialName("north") NORTH,
    @SerialName("south") SOUTH,
    @SerialName("east") EAST,
    @SerialName("west") WEST,
    @SerialName("northeast") NORTHEAST,
    @SerialName("northwest") NORTHWEST,
    @SerialName("southeast") SOUTHEAST,
    @SerialName("southwest") SOUTHWEST,
}
