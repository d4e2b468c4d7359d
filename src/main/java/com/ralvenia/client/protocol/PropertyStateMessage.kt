/*
 * Server message carrying a single public property record, serialized under property_state.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("property_state")
data class PropertyStateMessage(
    val property: PropertyPublic,
) : ServerMessage()
