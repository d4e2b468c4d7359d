/*
 * Holds one character sprite sheet entry decoded from JSON by kotlinx.serialization, mapping
 * snake_case keys onto properties and keeping mechanics as raw JSON.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only mechanics, recolor_mask and addons have defaults, so JSON may omit them; leaving out any
 * other key makes decoding fail.
 */
@Serializable
data class CharacterSheetEntry(
    @SerialName("sprite_id") val spriteId: String,
    val file: String,
    val sha256: String,
    val sheet: CharacterDimensions,
    val frame: CharacterDimensions,
    @SerialName("tile_footprint") val tileFootprint: CharacterDimensions,
    @SerialName("direction_rows") val directionRows: List<String>,
    @SerialName("walk_columns") val walkColumns: List<Int>,
    @SerialName("idle_column") val idleColumn: Int,
    val filtering: String,
    @SerialName("display_only") val displayOnly: Boolean,
    @SerialName("feet_anchor") val feetAnchor: CharacterAnchor,
    val mechanics: JsonElement? = null,
    @SerialName("recolor_mask") val recolorMask: String? = null,
    val addons: List<CharacterAddon> = emptyList()
)
