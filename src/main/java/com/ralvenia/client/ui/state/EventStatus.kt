/*
 * An event's state, pending or confirmed, under lowercase serialized names.
 */
package com.ralvenia.client.ui.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EventStatus {
    @SerialName("pending") PENDING,
    @SerialName("confirmed") CONFIRMED,
}
