package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An item lying on the map. */
@Serializable
data class WorldItemPublic(
    @SerialName("item_id") val itemId: String,
    @SerialName("item_type") val itemType: String,
    val x: Int,
    val y: Int,
)
