package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encodes propertyId under the key property_id, while price keeps its own name.
 */
@Serializable
@SerialName("list_house")
data class ListHouseMessage(
    @SerialName("property_id") val propertyId: String,
    val price: Int,
) : ClientMessage() {
    override val type: String = "list_house"
}
