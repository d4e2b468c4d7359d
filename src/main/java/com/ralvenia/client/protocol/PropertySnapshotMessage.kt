/*
 * Server message holding a list of public property records, serialized under property_snapshot.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("property_snapshot")
data class PropertySnapshotMessage(
    val properties: List<PropertyPublic>,
) : ServerMessage()
