/*
 * Picks targets for the Rookguard tutorial: the mob a living player can strike from an adjacent
 * tile, and the map tile the current quest step points at. All three functions return null rather
 * than throwing when the player is dead, the loop is missing or complete, or the target is not on
 * this map.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.protocol.TileCode
import kotlin.math.abs

internal const val TRAINING_SLIME_ID = "mob:training_slime"

internal fun trainingSlimeInReach(player: PlayerPublic?, slime: PlayerPublic?): PlayerPublic? {
    if (player == null || player.status == PlayerStatus.DEAD) {
        return null
    }
    // Reach is measured per axis, so the eight neighbours and the player's own tile all count.
    return slime?.takeIf {
        it.id == TRAINING_SLIME_ID &&
            it.status == PlayerStatus.ALIVE &&
            abs(it.x - player.x) <= 1 &&
            abs(it.y - player.y) <= 1
    }
}

/** Shortest-distance local mob target. Training Slime is preferred among equidistant charges. */
internal fun nearestReachableTrainingMob(
    player: PlayerPublic?,
    otherPlayers: Map<String, PlayerPublic>,
    maxRange: Int = 1,
): PlayerPublic? {
    if (player == null || player.status == PlayerStatus.DEAD) {
        return null
    }
    // Only alive entities whose id starts with "mob:" within maxRange on both axes qualify; ties
    // on Chebyshev distance go to the Training Slime, then to the smaller id, so the pick never
    // depends on map order.
    return otherPlayers.values
        .asSequence()
        .filter { entity ->
            entity.id.startsWith("mob:") &&
                entity.status == PlayerStatus.ALIVE &&
                abs(entity.x - player.x) <= maxRange &&
                abs(entity.y - player.y) <= maxRange
        }
        .minWithOrNull(
            compareBy<PlayerPublic>(
                { maxOf(abs(it.x - player.x), abs(it.y - player.y)) },
                { if (it.id == TRAINING_SLIME_ID) 0 else 1 },
                { it.id },
            ),
        )
}

/** The objective tile of the first incomplete Rookguard quest step, when it is on this map. */
internal fun rookguardObjectiveTile(
    map: MapData,
    loop: PlayLoopProgress?,
    trainingSlime: PlayerPublic?,
): Pair<Int, Int>? {
    if (loop == null || loop.complete) {
        return null
    }
    // The first step not yet complete is active; with no quest or no open step this is null and
    // falls to the else branch below.
    val active = loop.rookguardQuest?.steps?.firstOrNull { !it.complete }?.stepId
    if (active == "training" || active == "profession") {
        if (active == "training" && trainingSlime != null) {
            return trainingSlime.x to trainingSlime.y
        }
        val target = if (active == "training") "training_yard" else "guild_hall"
        val landmark = map.landmarks[target] ?: return null
        // Integer division gives the landmark's centre tile, e.g. x 10 and width 5 give column 12.
        return (landmark.x + landmark.width / 2) to (landmark.y + landmark.height / 2)
    }
    val tile = when (active) {
        "move" -> TileCode.TUTORIAL_MOVE
        "tem" -> TileCode.TUTORIAL_TEM
        "gate" -> TileCode.GATE_TO_AZURA.takeIf { loop.gateOpen }
        else -> return null
    } ?: return null
    val index = map.tiles.indexOf(tile.code)
    // Tiles are row-major, so index 23 on a width-10 map is column 3, row 2.
    return if (index >= 0) (index % map.width to index / map.width) else null
}
