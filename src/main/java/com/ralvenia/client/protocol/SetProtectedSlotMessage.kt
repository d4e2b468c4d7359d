/*
 * Serializable client request that names one item by id, tagged "set_protected_slot" when encoded
 * polymorphically.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("set_protected_slot")
@Serializable
data class SetProtectedSlotMessage(
    @SerialName("item_id") val itemId: String,
) : ClientMessage() {
    /**
     * Repeats the SerialName tag as a plain property.
     */
    override val type: String = "set_protected_slot"
}
