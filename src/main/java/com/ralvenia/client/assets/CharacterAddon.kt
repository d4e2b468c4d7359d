/*
 * Holds one addon entry; kotlinx.serialization maps the JSON keys recolor_mask and west_row onto
 * camelCase properties.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CharacterAddon(
    val slot: Int,
    val name: String,
    val file: String,
    val sha256: String,
    @SerialName("recolor_mask") val recolorMask: String,
    @SerialName("west_row") val westRow: String,
)
