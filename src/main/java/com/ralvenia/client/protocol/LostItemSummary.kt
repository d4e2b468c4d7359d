/*
 * Serializable record of a lost item's kind, optionally with quantity and rarity.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

@Serializable
data class LostItemSummary(
    val kind: String,
    val qty: Int? = null,
    val rarity: String? = null,
)
