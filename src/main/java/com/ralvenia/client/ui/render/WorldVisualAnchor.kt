/*
 * Holds a kotlinx-serializable record of a type string and an integer pixel list.
 */
package com.ralvenia.client.ui.render

import kotlinx.serialization.Serializable

/**
 * Property names act as serialized keys, so renaming one changes the stored format.
 */
@Serializable
data class WorldVisualAnchor(
    val type: String,
    val source_pixels: List<Int>
)
