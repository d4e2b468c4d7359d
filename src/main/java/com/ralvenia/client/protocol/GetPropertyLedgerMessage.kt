/*
 * Serializable client request asking for one property's ledger, identified by id and sent as
 * property_id.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("get_property_ledger")
data class GetPropertyLedgerMessage(
    @SerialName("property_id") val propertyId: String,
) : ClientMessage() {
    override val type: String = "get_property_ledger"
}
