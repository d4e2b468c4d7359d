/*
 * Lists the kinds of chronicle entry, each serialized under the snake_case name given in its
 * SerialName.
 */
package com.ralvenia.client.chronicle

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChronicleEventKind {
    @SerialName("combat") COMBAT,
    @SerialName("item_drop") ITEM_DROP,
    @SerialName("item_pickup") ITEM_PICKUP,
    @SerialName("world_event") WORLD_EVENT,
    @SerialName("death") DEATH,
}
