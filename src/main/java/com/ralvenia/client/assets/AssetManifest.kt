/*
 * Serializable record of entries whose schemaVersion is stored under the serialized name
 * schema_version.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssetManifest(
    @SerialName("schema_version") val schemaVersion: Int,
    val entries: List<AssetRegistryEntry>
)
