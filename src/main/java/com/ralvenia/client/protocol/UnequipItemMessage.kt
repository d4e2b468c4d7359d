/*
 * Client message naming the item, by item_id, to unequip.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("unequip_item")
data class UnequipItemMessage(
    @SerialName("item_id") val itemId: String,
) : ClientMessage() {
    /**
     * The type value always equals the "unequip_item" SerialName on the class.
     */
    @SerialName("type") override val type: String = "unequip_item"
}
