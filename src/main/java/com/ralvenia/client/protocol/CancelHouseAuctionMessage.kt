/*
 * Requests cancelling the auction for the house with this property id.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("cancel_house_auction")
data class CancelHouseAuctionMessage(
    @SerialName("property_id") val propertyId: String,
) : ClientMessage() {
    /**
     * Same string as the SerialName tag.
     */
    override val type: String = "cancel_house_auction"
}
