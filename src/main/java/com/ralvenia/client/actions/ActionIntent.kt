/*
 * Defines the actions that travel to the server, each with its own id. PendingEventMapper keys a
 * pending chronicle entry on that id. SocketActionTransport sends each action as one message and
 * sends nothing when the id its message needs is null.
 */
package com.ralvenia.client.actions

import com.ralvenia.client.ui.components.hotbar.ItemRarity

/** A player action on its way to the server, with its own id. */
sealed class ActionIntent {
    abstract val id: String

    data class Attack(override val id: String, val targetId: String?) : ActionIntent()
    data class DropHotbarSlot(override val id: String, val slotIndex: Int, val itemId: String?, val itemName: String?, val rarity: ItemRarity?) : ActionIntent()
    data class PickupItem(override val id: String, val itemId: String?, val itemName: String?, val x: Int, val y: Int) : ActionIntent()
    data class WorldEventContribution(override val id: String, val eventId: String?, val contributionId: String?) : ActionIntent()
}
