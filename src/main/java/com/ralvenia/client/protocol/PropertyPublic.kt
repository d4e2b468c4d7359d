package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A house plot; status is one of [PropertyStatus]. */
@Serializable
data class PropertyPublic(
    @SerialName("property_id") val propertyId: String,
    val status: String = PropertyStatus.UNOWNED,
    @SerialName("owner_id") val ownerId: String? = null,
    val price: Int? = null,
)
