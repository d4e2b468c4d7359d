/*
 * Names the three route-evidence clues, each tying a quest objective id to a skill id, the item it
 * yields and a short button label.
 */
package com.ralvenia.client.game

internal enum class ShipmentClue(
    val objective: String,
    val skillId: String,
    val itemName: String,
    val buttonLabel: String,
) {
    MILEPOST("forgehold_milepost_evidence", "route:evidence:milepost", "Broken route seal", "Milepost"),
    CARAVAN("forgehold_caravan_evidence", "route:evidence:caravan", "Charred shipment plate", "Plate"),
    RAVINE("forgehold_ashglass_ravine_evidence", "route:evidence:ravine", "Ashglass shard", "Shard"),
}
