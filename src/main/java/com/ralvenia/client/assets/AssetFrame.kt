/*
 * Serializable data class holding two integers, w and h, compared by value.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.Serializable

@Serializable
data class AssetFrame(
    val w: Int,
    val h: Int
)
