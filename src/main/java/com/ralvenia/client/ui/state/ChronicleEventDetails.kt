/*
 * Holds optional details for a chronicle event, where every field is nullable and defaults to
 * null, so any subset can be filled.
 */
package com.ralvenia.client.ui.state

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, kotlinx.serialization lets input omit any of them, and
 * omitted ones decode as null.
 */
@Serializable
data class ChronicleEventDetails(
    val killerName: String? = null,
    val itemsLost: List<String>? = null,
    val itemName: String? = null,
    val victimName: String? = null,
    val fromZone: String? = null,
    val eventId: String? = null,
    val phase: String? = null,
    val contributionId: String? = null,
    val outcome: String? = null
)
