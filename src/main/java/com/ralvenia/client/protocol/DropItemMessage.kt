/*
 * Client message asking to drop the item named by item_id, sent with type "drop_item".
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("drop_item")
data class DropItemMessage(
    @SerialName("item_id") val itemId: String,
) : ClientMessage() {
    override val type: String = "drop_item"
}
