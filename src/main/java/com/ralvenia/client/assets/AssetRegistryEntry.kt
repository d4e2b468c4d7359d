/*
 * Serializable asset record linking an id to its file and frame; an omitted rendering decodes as
 * null.
 */
package com.ralvenia.client.assets

import com.ralvenia.client.ui.render.WorldVisualRendering
import kotlinx.serialization.Serializable

@Serializable
data class AssetRegistryEntry(
    val asset_id: String,
    val file: String,
    val frame: AssetFrame,
    val rendering: WorldVisualRendering? = null
)
