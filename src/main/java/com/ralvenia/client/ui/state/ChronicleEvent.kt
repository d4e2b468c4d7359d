/*
 * Serializable record of one chronicle entry at a zone position; unless given, details use
 * ChronicleEventDetails(), status is CONFIRMED, source is SERVER_RECEIPT and actionId is null.
 */
package com.ralvenia.client.ui.state

import com.ralvenia.client.chronicle.ChronicleEventKind
import kotlinx.serialization.Serializable

@Serializable
data class ChronicleEvent(
    val id: String,
    val kind: ChronicleEventKind,
    val timestamp: String,
    val zone: String,
    val x: Int,
    val y: Int,
    val details: ChronicleEventDetails = ChronicleEventDetails(),
    val status: EventStatus = EventStatus.CONFIRMED,
    val source: EventSource = EventSource.SERVER_RECEIPT,
    val actionId: String? = null
)
