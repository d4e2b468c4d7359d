package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The six runestone elements, in the order the guess buttons and the offline roll use. */
@Serializable
enum class Element {
    @SerialName("fire") FIRE,
    @SerialName("water") WATER,
    @SerialName("earth") EARTH,
    @SerialName("air") AIR,
    @SerialName("light") LIGHT,
    @SerialName("shadow") SHADOW,
}
