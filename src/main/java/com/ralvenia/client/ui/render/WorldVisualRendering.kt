/*
 * Serializable drawing settings for a world visual: scale, anchor, layer and z policy.
 */
package com.ralvenia.client.ui.render

import kotlinx.serialization.Serializable

/**
 * Input without z_policy decodes with the fixed_layer default.
 */
@Serializable
data class WorldVisualRendering(
    val draw_scale: Float,
    val anchor: WorldVisualAnchor,
    val layer: String,
    val z_policy: String = "fixed_layer",
)
