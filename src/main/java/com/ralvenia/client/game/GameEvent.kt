/*
 * Lists every player input that the world screen hands to GameStore.onEvent. GameStore applies
 * ToggleChronicle, ToggleDebugDrawer and SelectTarget to its own state. Each other event goes to
 * the game server while online, or to the offline sandbox otherwise. Attack and PickupItem also
 * raise the HUD unlock stage.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.SovereignVocation

/** Everything the player does in the world, as the screen reports it to [GameStore.onEvent]. */
sealed class GameEvent {
    data class Move(val direction: Direction) : GameEvent()
    data class Attack(val targetId: String) : GameEvent()
    data class TalkToNpc(val npcId: String) : GameEvent()
    data object DismissNpcDialogue : GameEvent()
    data class SendChat(val message: String) : GameEvent()
    data object ToggleChat : GameEvent()
    data class PickupItem(val itemId: String) : GameEvent()
    data class UsePackItem(val itemId: String) : GameEvent()
    data class DeclareVocation(val vocation: SovereignVocation) : GameEvent()
    data object CastRunestone : GameEvent()
    data class CastRunestoneGuess(val element: Element) : GameEvent()
    data object DismissError : GameEvent()
    /**
     * An index with no slot or an empty slot does nothing.
     */
    data class UseHotbarSlot(val index: Int) : GameEvent()
    data object InspectWallet : GameEvent()
    data object ToggleDebugDrawer : GameEvent()
    data object ToggleChronicle : GameEvent()
    /**
     * Sent only when the id is in ROUTE_ACTION_SKILL_IDS.
     */
    data class RouteAction(val skillId: String) : GameEvent()
    data class WorldEventContribution(val contributionId: String) : GameEvent()
    data object StartWorkContract : GameEvent()
    data object TickWorkContract : GameEvent()
    data class BuyHouse(val propertyId: String) : GameEvent()
    data class ListHouse(val propertyId: String, val price: Int) : GameEvent()
    data class UnlistHouse(val propertyId: String) : GameEvent()
    data class Gather(val nodeId: String) : GameEvent()
    data class Deliver(val stationId: String) : GameEvent()
    data class Refine(val stationId: String) : GameEvent()
    data class CottageFurniture(val skillId: String) : GameEvent()
    /**
     * A null id clears the selection.
     */
    data class SelectTarget(val targetId: String?) : GameEvent()
}
