/*
 * Serializable objective of three required strings: id, label and system.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

@Serializable
data class OnwardRouteObjective(
    val id: String,
    val label: String,
    val system: String,
)
