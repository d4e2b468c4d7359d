/*
 * Serializes a list of asset ids held at one x, y point.
 */
package com.ralvenia.client.game

import kotlinx.serialization.Serializable

@Serializable
private data class ReplacedWorldAssets(
    val x: Int,
    val y: Int,
    val asset_ids: List<String>
)
