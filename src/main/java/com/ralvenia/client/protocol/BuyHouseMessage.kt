/*
 * Carries a request to buy the house identified by its property id.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── Houses ────────────────────────────────────────────────────────────────

@Serializable
@SerialName("buy_house")
data class BuyHouseMessage(
    @SerialName("property_id") val propertyId: String,
) : ClientMessage() {
    /**
     * Matches the buy_house SerialName tag on the class.
     */
    override val type: String = "buy_house"
}
