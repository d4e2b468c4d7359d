/*
 * Client message to unlist a property, tagged "unlist_house"; propertyId is serialized under the
 * key "property_id".
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("unlist_house")
data class UnlistHouseMessage(
    @SerialName("property_id") val propertyId: String,
) : ClientMessage() {
    override val type: String = "unlist_house"
}
