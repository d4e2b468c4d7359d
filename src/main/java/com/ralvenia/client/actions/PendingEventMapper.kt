package com.ralvenia.client.actions

import com.ralvenia.client.chronicle.ChronicleEventKind
import com.ralvenia.client.ui.state.ChronicleEvent
import com.ralvenia.client.ui.state.ChronicleEventDetails
import com.ralvenia.client.ui.state.EventSource
import com.ralvenia.client.ui.state.EventStatus
import java.time.Instant

/**
 * Turns an intent into its pending chronicle entry, keyed by the action id so that a later entry
 * for the same action replaces it. Attacks get none: only their outcome is chronicled.
 */
object PendingEventMapper {
    fun map(intent: ActionIntent, clock: Clock, zone: String?, x: Int?, y: Int?): ChronicleEvent? {
        val (kind, details) = when (intent) {
            is ActionIntent.Attack -> return null
            is ActionIntent.DropHotbarSlot -> ChronicleEventKind.ITEM_DROP to ChronicleEventDetails(itemName = intent.itemName)
            is ActionIntent.PickupItem -> ChronicleEventKind.ITEM_PICKUP to ChronicleEventDetails(itemName = intent.itemName)
            is ActionIntent.WorldEventContribution ->
                ChronicleEventKind.WORLD_EVENT to ChronicleEventDetails(eventId = intent.eventId, contributionId = intent.contributionId)
        }
        val at = if (intent is ActionIntent.PickupItem) intent.x to intent.y else (x ?: 0) to (y ?: 0)
        return ChronicleEvent(
            id = "pending-${intent.id}",
            kind = kind,
            timestamp = Instant.ofEpochMilli(clock.nowMs()).toString(),
            zone = zone ?: "",
            x = at.first,
            y = at.second,
            details = details,
            status = EventStatus.PENDING,
            source = EventSource.CLIENT_INTENT,
            actionId = intent.id,
        )
    }
}
