/*
 * Holds an immutable snapshot of the client's world: current map, the local player once known,
 * other players and items by string key, and chat.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.CottageFurnitureLoop
import com.ralvenia.client.protocol.MapName
import com.ralvenia.client.protocol.PlayerPublic

data class WorldState(
    val currentMap: MapName = MapName.ROOKGUARD,
    val me: PlayerPublic? = null,
    val otherPlayers: Map<String, PlayerPublic> = emptyMap(),
    val worldItems: Map<String, WorldItemState> = emptyMap(),
    val chatMessages: List<ChatEntry> = emptyList(),
    /** The actor the player tapped, if any. */
    val selectedTarget: String? = null,
    /** The cottage's furniture, as the last furniture skill reported it. */
    val cottage: CottageFurnitureLoop? = null,
)
