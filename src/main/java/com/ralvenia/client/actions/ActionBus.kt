/*
 * Turns player actions into intents, each with a fresh id, and sends all of them through one
 * dispatch path. That path may store a chronicle entry built from the last known position before
 * it hands the intent to the transport. Each public dispatch method returns the intent it sent.
 */
package com.ralvenia.client.actions

import com.ralvenia.client.chronicle.ChronicleStore
import com.ralvenia.client.ui.components.hotbar.ItemRarity

class ActionBus(
    private val ids: ActionIdGenerator = UuidActionIdGenerator(),
    private val chronicle: ChronicleStore,
    private val transport: ActionTransport,
    private val clock: Clock = SystemClock
) {
    /**
     * These stay null until updatePosition is first called, and every dispatch passes whatever
     * they hold to the event mapper.
     */
    var zone: String? = null
    var x: Int? = null
    var y: Int? = null

    suspend fun dispatchAttack(targetId: String? = null): ActionIntent.Attack =
        dispatch(ActionIntent.Attack(ids.nextId(), targetId))

    suspend fun dispatchDropHotbarSlot(slotIndex: Int, itemId: String?, itemName: String?, rarity: ItemRarity?): ActionIntent.DropHotbarSlot =
        dispatch(ActionIntent.DropHotbarSlot(ids.nextId(), slotIndex, itemId, itemName, rarity))

    suspend fun dispatchPickupItem(itemId: String?, itemName: String?, x: Int, y: Int): ActionIntent.PickupItem =
        dispatch(ActionIntent.PickupItem(ids.nextId(), itemId, itemName, x, y))

    suspend fun dispatchWorldEventContribution(eventId: String?, contributionId: String?): ActionIntent.WorldEventContribution =
        dispatch(ActionIntent.WorldEventContribution(ids.nextId(), eventId, contributionId))

    fun updatePosition(zone: String?, x: Int?, y: Int?) {
        this.zone = zone
        this.x = x
        this.y = y
    }

    // Records the pending chronicle event (if the intent maps to one) before sending the intent.
    private suspend fun <T : ActionIntent> dispatch(intent: T): T {
        // The upsert runs before send, so if send throws, the pending entry is already stored. A
        // null mapping skips the chronicle entirely.
        PendingEventMapper.map(intent, clock, zone, x, y)?.let { chronicle.upsert(it) }
        transport.send(intent)
        return intent
    }
}
