/*
 * Describes one item as sent in a snapshot, mapping snake_case JSON keys to properties; only
 * itemId and itemType are required, others default to null.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ItemInfo(
    @SerialName("item_id")
    val itemId: String,
    @SerialName("item_type")
    val itemType: String,
    @SerialName("icon_sprite_id")
    val iconSpriteId: String? = null,
    val slot: String? = null,
    @SerialName("equippable_slot")
    val equippableSlot: String? = null,
    @SerialName("equipped_slot")
    val equippedSlot: String? = null,
)
