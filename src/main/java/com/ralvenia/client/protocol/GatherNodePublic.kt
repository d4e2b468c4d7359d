/*
 * A gather node as the server lists it, by node_id.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GatherNodePublic(
    @SerialName("node_id") val nodeId: String,
)
