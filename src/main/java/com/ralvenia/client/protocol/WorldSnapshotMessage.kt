package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * The world as the player sees it: the map (sent when it changes, else null), the player, the
 * other actors, the items lying around and the play loop's progress.
 */
@Serializable
@SerialName("world_snapshot")
data class WorldSnapshotMessage(
    val map: MapData? = null,
    val me: PlayerPublic,
    val others: List<PlayerPublic> = emptyList(),
    val items: List<WorldItemPublic> = emptyList(),
    val progress: PlayLoopProgress? = null,
) : ServerMessage()
