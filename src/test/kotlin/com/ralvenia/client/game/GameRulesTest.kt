/*
 * Covers game rules that need no network or Android runtime: MovePredictor's queue of optimistic
 * steps, turning pack items into skill requests and server results into feedback text, cottage
 * furniture parsing and placement, building roof and door visibility, and spell HUD pins and
 * cooldowns. Each test builds small values, calls the rule directly and compares what it returns.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.CottageFurnitureLoop
import com.ralvenia.client.protocol.CottageFurniturePlacement
import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.SkillResultMessage
import com.ralvenia.client.ui.components.hotbar.ItemRarity
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.addJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GameRulesTest {
    @Test
    fun predictionsAreKeptWhenConfirmedAndDroppedWhenRefused() {
        // Each onSend returns the predicted tile, and the lambda answers whether that tile is
        // walkable. Sending north twice from (5,5) predicts (5,4) and then (5,3).
        val predictor = MovePredictor()
        assertEquals(MovePredictor.Pos(5, 4), predictor.onSend(5, 5, Direction.NORTH, 0L) { _, _ -> true })
        assertEquals(MovePredictor.Pos(5, 3), predictor.onSend(5, 4, Direction.NORTH, 10L) { _, _ -> true })
        // The first answer confirms the oldest pending step, so the prediction (5,3) for the
        // still-pending second step is kept. The refusal that follows drops it, and the position
        // falls back to the server's (5,4) with nothing left predicted.
        assertEquals(MovePredictor.Pos(5, 3), predictor.onMoveResult(true, 5, 4, false, 20L))
        assertEquals(MovePredictor.Pos(5, 4), predictor.onMoveResult(false, 5, 4, false, 30L))
        assertFalse(predictor.isPredicting)

        // A diagonal step gets no prediction, and neither does a step onto a tile the lambda
        // reports as blocked.
        assertNull(MovePredictor().onSend(1, 1, Direction.NORTHEAST, 0L) { _, _ -> true })
        assertNull(MovePredictor().onSend(1, 1, Direction.EAST, 0L) { _, _ -> false })
        // This step east from (1,1) is predicted to (2,1) and never answered. By 2000 ms a
        // self-move report is expected to return the reported (1,1) instead.
        val stale = MovePredictor().apply { onSend(1, 1, Direction.EAST, 0L) { _, _ -> true } }
        assertEquals(MovePredictor.Pos(1, 1), stale.onSelfMoved(1, 1, 2_000L))
    }

    @Test
    fun packItemsBecomeSkillRequestsAndTheirResultsText() {
        val me = PlayerPublic("p1", "Hero", 5, 5)
        val rat = PlayerPublic("mob:rat", "Rat", 6, 6)
        val slime = PlayerPublic("mob:slime", "Slime", 6, 5)
        val world = WorldState(me = me, otherPlayers = listOf(rat, slime).associateBy { it.id })
        val items = listOf(
            ServerInventoryItem("i1", "rune_ignis", displayName = "Ignis", rarity = ItemRarity.UNCOMMON),
            ServerInventoryItem("i2", "iron_sword", displayName = "Sword", rarity = ItemRarity.RARE, equippableSlot = "hand"),
        ).associateBy { it.itemId }
        val inventory = InventoryState(items = items, hasCurrentSnapshot = true)
        // useIntent builds the skill id as item:use:<itemId>. It is expected to aim the Ignis rune
        // at the slime at (6,5) rather than the rat at (6,6).
        val ignis = inventory.useIntent("i1", world)!!
        assertEquals("item:use:i1", ignis.skillId)
        assertEquals("mob:slime", ignis.targetId)
        // An equippable item yields no use intent, and neither does any item while the inventory
        // snapshot is not current.
        assertNull(inventory.useIntent("i2", world))
        assertNull(inventory.copy(hasCurrentSnapshot = false).useIntent("i1", world))

        // itemUseFeedback uses the payload's effect text on success and maps reason codes to
        // sentences. When both a reason and a payload error are given, the payload error decides
        // the text. A skill that is not an item use gives null.
        val ok = SkillResultMessage("item:use:i1", true, payload = buildJsonObject { put("effect", "Scorched!") })
        assertEquals("Scorched!", itemUseFeedback(ok))
        assertEquals("You are already at full health.", itemUseFeedback(SkillResultMessage("item:use:x", false, "full_health")))
        assertEquals("Stand beside a creature to cast Ignis.",
            itemUseFeedback(SkillResultMessage("item:use:x", false, "cooldown", buildJsonObject { put("error", JsonPrimitive("not_adjacent")) })))
        assertNull(itemUseFeedback(SkillResultMessage("route:quest:shipment", true)))
    }

    @Test
    fun furnitureFollowsTheLoopAndTheCottageDoorOpensInside() {
        val payload = buildJsonObject {
            putJsonArray("pieces") {
                addJsonObject { put("id", "cottage:bed"); put("x", 18); put("y", 29) }
                addJsonObject { put("id", "cottage:table") }
            }
            put("carrying", "cottage:chair")
        }
        // Only pieces with both coordinates are kept, so the table without x and y is dropped. A
        // payload that is not an object gives null.
        val loop = CottageFurnitureCatalog.loopFromSkillPayload(payload)!!
        assertEquals(CottageFurnitureLoop(listOf(CottageFurniturePlacement("cottage:bed", 18, 29)), "cottage:chair"), loop)
        assertNull(CottageFurnitureCatalog.loopFromSkillPayload(JsonPrimitive(3)))

        val placements = listOf(
            RegistryPlacement("rookguard-house:bed", "bed_single", 16, 28),
            RegistryPlacement("rookguard-house:chair", "chair_wood", 19, 29),
            RegistryPlacement("rookguard-house:door", "door_wood_closed_south", 17, 31),
        )
        // With 17, 31 passed in, the bed moves to the loop's (18,29), the chair being carried is
        // hidden, and the door swaps to its open asset. From (30,30) the door keeps its closed
        // asset.
        val inside = CottageFurnitureCatalog.applyPlacements(placements, loop, 17, 31)
        assertEquals(18 to 29, inside[0].x to inside[0].y)
        assertEquals("hidden", inside[1].visibility)
        assertEquals("door_wood_open_south", inside[2].assetId)
        assertEquals("door_wood_closed_south", CottageFurnitureCatalog.applyPlacements(placements, null, 30, 30)[2].assetId)
    }

    @Test
    fun roofsHideAndTheShopDoorOpensForThePlayerInside() {
        val placements = listOf(
            RegistryPlacement("a", "roof_red_small_overlay", 22, 27),
            RegistryPlacement("rookguard-city:door", "door_wood_closed_south", 23, 29),
        )
        // From (40,40) the roof overlay is expected to be hidden and the shop door to stay closed.
        val outside = RookguardBuildingVisibility.apply(placements, 40, 40)
        assertEquals("hidden", outside[0].visibility)
        assertEquals("door_wood_closed_south", outside[1].assetId)
        // From (23,28) the door swaps to its open asset and is hidden. At the door's own tile
        // (23,29) its visibility is left null.
        val inside = RookguardBuildingVisibility.apply(placements, 23, 28)
        assertEquals("door_wood_open_south", inside[1].assetId)
        assertEquals("hidden", inside[1].visibility)
        assertNull(RookguardBuildingVisibility.apply(placements, 23, 29)[1].visibility)
    }

    @Test
    fun spellHudPinsAndCooldowns() {
        val state = SpellRuneHudState()
        // The default state already pins rune_lumen, so the first toggle unpins it and a second
        // toggle appends it at the end. An id that is not a spell leaves the state equal.
        val unpinned = state.togglePin("rune_lumen")
        assertFalse(unpinned.isPinned("rune_lumen"))
        assertEquals("rune_lumen", unpinned.togglePin("rune_lumen").pinnedIds.last())
        assertEquals(unpinned, unpinned.togglePin("not_a_spell"))
        // Pinning seven ids one by one from empty keeps six, and the earliest pin, rune_lumen, is
        // the one dropped.
        val full = listOf("rune_lumen", "rune_aegis", "rune_vitalis", "rune_ignis", "rune_recall", "preview_ember_bolt", "preview_mend_pulse")
            .fold(SpellRuneHudState(pinnedIds = emptyList())) { s, id -> s.togglePin(id) }
        assertEquals(6, full.pinnedIds.size)
        assertFalse(full.isPinned("rune_lumen"))

        // A 2000 ms cooldown started at 1000 on the fire runestone ends at 3000 and covers every
        // runestone slot. The water slot has 1500 ms left at 1500. At 2000, 1000 ms of 2000
        // remain, a fraction of 0.5. By 9000 nothing remains.
        val cooling = state.startCooldown(SpellRuneCatalog.runestoneSlotId(Element.FIRE), 2_000L, 1_000L)
        assertEquals(1_500L, cooling.remainingCooldownMs(SpellRuneCatalog.runestoneSlotId(Element.WATER), 1_500L))
        assertEquals(0.5f, cooling.cooldownFraction("runestone:any", 2_000L, 2_000L))
        assertEquals(0L, cooling.remainingCooldownMs("runestone:any", 9_000L))
        // clearPreviewTimers is expected to empty the whole cooldown map.
        assertTrue(cooling.clearPreviewTimers().cooldownUntilMs.isEmpty())
    }
}
