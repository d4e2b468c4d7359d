/*
 * Returns the skill of the first ShipmentClue, in declaration order, whose objective is on the
 * route but uncompleted, otherwise a fallback id.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.OnwardRouteProgress

fun nextShipmentAction(route: OnwardRouteProgress): String {
    val activeAction = ShipmentClue.entries.firstOrNull { clue ->
        route.objectives.any { it.id == clue.objective } && !route.completedObjectiveIds.contains(clue.objective)
    }
    return activeAction?.skillId ?: "route:quest:shipment"
}
