/*
 * Carries the server's outcome for a property action; reason is optional and decodes as null when
 * omitted.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("property_result")
data class PropertyResultMessage(
    val action: String,
    val success: Boolean,
    @SerialName("property_id") val propertyId: String,
    val reason: String? = null,
) : ServerMessage()
