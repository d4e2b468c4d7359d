/*
 * Renderers ask replaces before drawing an asset on a tile, and pass their placements through
 * applyDoorArt, which swaps only the two south-facing wooden door assets on tiles that have review
 * art.
 */
package com.ralvenia.client.game

import com.ralvenia.client.ui.render.canonicalWorldAssetId

/** Spawn-plaza review overrides: extra placements, assets replaced per tile, and door art per tile. */
internal class SpawnReviewPlacements(
    val placements: List<RegistryPlacement>,
    private val replacedAssets: Map<Pair<Int, Int>, Set<String>>,
    private val doors: Map<Pair<Int, Int>, ReviewDoorArt>,
) {
    /**
     * The id is passed through canonicalWorldAssetId before lookup; tiles without an entry give
     * false.
     */
    fun replaces(x: Int, y: Int, assetId: String): Boolean =
        replacedAssets[x to y]?.contains(canonicalWorldAssetId(assetId)) == true

    fun applyDoorArt(placements: List<RegistryPlacement>): List<RegistryPlacement> {
        // With no door overrides the input list is returned as is, with no copy made.
        if (doors.isEmpty()) return placements
        return placements.map { placement ->
            val art = doors[placement.x to placement.y] ?: return@map placement
            when (placement.assetId) {
                "door_wood_closed_south" -> placement.copy(assetId = art.closed)
                "door_wood_open_south" -> placement.copy(assetId = art.open)
                else -> placement
            }
        }
    }
}
