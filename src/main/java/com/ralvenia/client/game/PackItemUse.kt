/*
 * Turns pack items into skill-use requests and turns the results back into player text.
 * Consumables and anything RuneSpell maps count as usable. useIntent builds a request whose skill
 * id embeds the item id, and itemUseFeedback matches results by that id. Only the Ignis rune is
 * given a target, chosen from the world state.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.protocol.SkillResultMessage
import com.ralvenia.client.protocol.UseSkillMessage
import kotlin.comparisons.compareBy
import kotlin.sequences.asSequence
import kotlin.sequences.filter
import kotlin.sequences.minWithOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Item types with player-facing use actions. */
fun isUsablePackItem(itemType: String): Boolean = when (itemType) {
    "healing_herb", "city_rat_goo", "training_slime_goo" -> true
    else -> RuneSpell.forItem(itemType) != null
}

/**
 * Build an item-use intent from the inventory. Equipped gear, unusable items, and inventories
 * without a current snapshot stay disabled. Ignis targets the adjacent creature.
 */
fun InventoryState.useIntent(
    itemId: String,
    world: WorldState,
): UseSkillMessage? {
    val item = items[itemId] ?: return null
    // A missing current snapshot disables even a usable item, and any item with an equippable slot
    // is never used from here.
    if (!hasCurrentSnapshot || item.equippableSlot != null || !isUsablePackItem(item.itemType)) {
        return null
    }
    // The prefix "item:use:" is what itemUseFeedback recognises. The target stays null when no
    // creature is adjacent.
    return UseSkillMessage(
        skillId = "item:use:$itemId",
        targetId = if (item.itemType == "rune_ignis") adjacentCreatureId(world) else null,
    )
}

/** Prefer cardinal adjacency, then the stable id. */
private fun adjacentCreatureId(world: WorldState): String? {
    val me = world.me ?: return null
    // Candidates are living creatures whose ids start with "mob:" and that sit within one tile on
    // both axes, diagonals included. The nearest by Manhattan distance wins, so an offset of (1,0)
    // beats (1,1). Ties go to the smaller id.
    return world.otherPlayers.values
        .asSequence()
        .filter { it.id.startsWith("mob:") && it.status == PlayerStatus.ALIVE }
        .filter { kotlin.math.abs(it.x - me.x) <= 1 && kotlin.math.abs(it.y - me.y) <= 1 }
        .minWithOrNull(compareBy({ kotlin.math.abs(it.x - me.x) + kotlin.math.abs(it.y - me.y) }, { it.id }))
        ?.id
}

/** Player-facing text for an item-use result, or null for other skills. */
fun itemUseFeedback(msg: SkillResultMessage): String? = when {
    // On failure, a string "error" in the payload overrides msg.reason. Unknown codes get the
    // generic text.
    msg.skillId.startsWith("item:use:") || msg.skillId == "rune:aegis" ->
        if (msg.success) {
            ((msg.payload as? JsonObject)?.get("effect") as? JsonPrimitive)?.contentOrNull ?: "Item used."
        } else when (((msg.payload as? JsonObject)?.get("error") as? JsonPrimitive)?.contentOrNull ?: msg.reason) {
            "full_health" -> "You are already at full health."
            "not_adjacent", "target_not_found" -> "Stand beside a creature to cast Ignis."
            "cannot_recall_here" -> "You cannot recall from here."
            "cooldown" -> "Wait for your attack cooldown."
            "combat_lock" -> "Wait until you are out of combat to recall."
            "character_fallen" -> "Recover before casting."
            "sanctuary_unavailable" -> "The sanctuary is unavailable."
            "already_active" -> "That rune is still active."
            "already_at_sanctuary" -> "You are already at the sanctuary."
            "projection_pending" -> "The ledger is catching up. Try again in a moment."
            else -> "Cannot use that item here."
        }
    else -> null
}
