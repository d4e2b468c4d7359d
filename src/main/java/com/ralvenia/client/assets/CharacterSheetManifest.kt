/*
 * Serializable manifest whose schema_version and native_tile_px JSON keys map onto camelCase
 * properties beside its entries list.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CharacterSheetManifest(
    @SerialName("schema_version")
    val schemaVersion: Int,
    @SerialName("native_tile_px")
    val nativeTilePx: Int,
    val entries: List<CharacterSheetEntry>,
)
