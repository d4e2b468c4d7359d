/*
 * Adapts cottage registry placements to the player's position and to the furniture state carried
 * in a skill payload. loopFromSkillPayload parses that JSON into a CottageFurnitureLoop, which
 * applyPlacements then uses to hide roofs, swap the door sprite and move or hide movable pieces.
 * The object holds no state, and the MOVABLE list links loop piece ids to the asset ids on
 * placements.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.CottageFurnitureLoop
import com.ralvenia.client.protocol.CottageFurniturePlacement
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

object CottageFurnitureCatalog {
    /**
     * Each entry pairs a loop id, matched against loop pieces and the carrying id, with the asset
     * id found on house placements; assets not listed here are never moved or hidden by furniture
     * state.
     */
    val MOVABLE: List<CottageFurniturePiece> = listOf(
        CottageFurniturePiece("cottage:bed", "bed_single", 16, 28),
        CottageFurniturePiece("cottage:table", "table_small", 19, 28),
        CottageFurniturePiece("cottage:chair", "chair_wood", 19, 29),
        CottageFurniturePiece("cottage:chest", "chest_small", 16, 30),
        CottageFurniturePiece("cottage:bookshelf", "bookshelf", 16, 27),
        CottageFurniturePiece("cottage:plant", "indoor_plant", 19, 27),
    )

    /**
     * Returns null when the payload is not an object or lacks a pieces array; pieces missing an
     * id, or whose x or y is absent or not an integer, are dropped.
     */
    fun loopFromSkillPayload(payload: JsonElement): CottageFurnitureLoop? {
        val obj = payload as? JsonObject ?: return null
        val pieces = (obj["pieces"] as? JsonArray)?.mapNotNull { element ->
            val piece = element as? JsonObject
            val id = piece?.get("id")?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            val x = piece["x"]?.jsonPrimitive?.intOrNull ?: return@mapNotNull null
            val y = piece["y"]?.jsonPrimitive?.intOrNull ?: return@mapNotNull null
            CottageFurniturePlacement(id, x, y)
        } ?: return null
        val carrying = obj["carrying"]?.takeUnless { it is JsonNull }?.jsonPrimitive?.contentOrNull
        return CottageFurnitureLoop(pieces = pieces, carrying = carrying)
    }

    fun applyPlacements(
        placements: List<RegistryPlacement>,
        furniture: CottageFurnitureLoop?,
        playerX: Int?,
        playerY: Int?,
    ): List<RegistryPlacement> {
        // Both coordinates are needed, so an unknown position counts as outside: roofs stay shown
        // and the door stays closed.
        val inside = playerX != null && playerY != null && isInsideCottage(playerX, playerY)
        // Maps each movable asset id to its first matching loop piece, or to null when the loop
        // lacks it; stays null without a loop, so house placements keep their registry positions.
        val furnitureByAsset = furniture?.let { loop ->
            MOVABLE.associate { spec -> spec.assetId to loop.pieces.firstOrNull { it.id == spec.id } }
        }
        val carryingAsset = furniture?.carrying?.let { carryingId ->
            MOVABLE.firstOrNull { it.id == carryingId }?.assetId
        }
        return placements.map { placement ->
            var adapted = placement
            if (isCottageRoof(placement) && inside) adapted = adapted.copy(visibility = "hidden")
            // The door shows open while the player is inside and is hidden when the player stands
            // north of it, e.g. player y 30 with the door at y 31.
            if (isCottageDoor(placement)) {
                adapted = adapted.copy(
                    assetId = if (inside) "door_wood_open_south" else "door_wood_closed_south",
                    visibility = if (inside && playerY != null && playerY < placement.y) "hidden" else placement.visibility,
                )
            }
            if (isCottageHouse(placement) && furnitureByAsset != null) {
                // A carried piece is hidden rather than moved, even when the loop also lists a
                // position for it.
                if (carryingAsset != null && placement.assetId == carryingAsset) {
                    adapted = adapted.copy(visibility = "hidden")
                } else {
                    val piece = furnitureByAsset[placement.assetId]
                    if (piece != null) {
                        adapted = adapted.copy(
                            id = "rookguard-house:${placement.assetId}:${piece.x}:${piece.y}:0",
                            x = piece.x,
                            y = piece.y,
                        )
                    }
                }
            }
            adapted
        }
    }

    private fun isCottageHouse(placement: RegistryPlacement) =
        placement.id.startsWith("rookguard-house:")

    private fun isCottageRoof(placement: RegistryPlacement) =
        isCottageHouse(placement) && isRookguardRoofOverlay(placement.assetId)

    private fun isCottageDoor(placement: RegistryPlacement) =
        isCottageHouse(placement) &&
            (placement.assetId == "door_wood_closed_south" || placement.assetId == "door_wood_open_south")

    fun isInsideCottage(x: Int, y: Int): Boolean {
        // The doorway tile counts as inside.
        if (x == 17 && y == 31) return true
        // For example (19, 30) is inside, while (16, 31) beside the doorway is not.
        return x in 16..19 && y in 27..30
    }
}
