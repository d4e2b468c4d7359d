/*
 * Client message asking to equip the item named by item_id, sent with type "equip_item".
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("equip_item")
data class EquipItemMessage(
    @SerialName("item_id") val itemId: String,
) : ClientMessage() {
    override val type: String = "equip_item"
}
