/*
 * Exercises RookguardSandbox, the offline rules that turn a GameState and an event into the next
 * GameState. reduce takes an optional map and the current time in ms. A refused event returns the
 * very same state object, which the local assertSame checks by identity. Tests place the player
 * with at and cover movement blocking, quest steps, combat, loot and pickup, the aegis ward,
 * dialogue and chat, item effects, the vocation oath, the runestone, and mob respawn timing.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.MapSpawn
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.protocol.SovereignVocation
import com.ralvenia.client.protocol.TileCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RookguardSandboxTest {
    /**
     * Every test derives copies from this initial state and never changes it.
     */
    private val start = RookguardSandbox.createInitialState("p1", "Hero", "citizen_male_01", null)

    /**
     * Compares by reference, not equals, which proves the reducer handed back its input rather
     * than an equal copy.
     */
    private fun assertSame(expected: GameState, actual: GameState) = assertTrue("state changed", expected === actual)

    private fun at(state: GameState, x: Int, y: Int) =
        state.copy(world = state.world.copy(me = state.world.me!!.copy(x = x, y = y)))

    private fun GameState.reduce(event: GameEvent, nowMs: Long = 1_000L, map: MapData? = null) =
        RookguardSandbox.reduce(this, event, map, nowMs)

    /**
     * Reads one quest step's completion flag by id. It throws if the loop, the quest or the step
     * is absent.
     */
    private fun step(state: GameState, id: String) = state.progression.loop!!.rookguardQuest!!.steps.first { it.stepId == id }.complete

    @Test
    fun movesAreRefusedByWallsAndLivingActorsButNotByTheDead() {
        // A 10 by 10 grass map laid out row by row. Index 5*10+6 is the wall at (6,5), directly
        // east of the spawn at (5,5).
        val tiles = MutableList(10 * 10) { TileCode.GRASS.code }.apply { this[5 * 10 + 6] = TileCode.WALL.code }
        val map = MapData("rookguard", 10, 10, MapSpawn(5, 5), tiles)
        // Other actors are cleared so only the wall can block.
        val state = at(start.copy(world = start.world.copy(otherPlayers = emptyMap())), 5, 5)
        assertSame(state, state.reduce(GameEvent.Move(Direction.EAST), map = map))
        assertEquals(4, state.reduce(GameEvent.Move(Direction.WEST), map = map).world.me!!.x)

        // A living guard at (5,4) blocks the step north. The same guard marked DEAD no longer
        // blocks, and the player reaches y 4.
        val guard = PlayerPublic("npc:guard", "Guard", 5, 4)
        val blocked = state.copy(world = state.world.copy(otherPlayers = mapOf(guard.id to guard)))
        assertSame(blocked, blocked.reduce(GameEvent.Move(Direction.NORTH), map = map))
        val fallen = blocked.copy(world = blocked.world.copy(otherPlayers = mapOf(guard.id to guard.copy(status = PlayerStatus.DEAD))))
        assertEquals(4, fallen.reduce(GameEvent.Move(Direction.NORTH), map = map).world.me!!.y)
    }

    @Test
    fun walkingOntoTheRoadRuneCompletesTheFirstStep() {
        // A northeast step from (20,38) lands on (21,37), where it is expected to complete the
        // move step.
        val moved = at(start, 20, 38).reduce(GameEvent.Move(Direction.NORTHEAST))
        assertTrue(moved.progression.loop!!.move)
        assertEquals("Step complete: Walked to the Road Rune!", moved.progression.lastEvent)
    }

    @Test
    fun attacksDrawTheCounterThenKillDropsLootAndCompletesTraining() {
        var state = at(start, 41, 22)
        // From (41,22) the slime is in reach. One hit takes it from 12 to 8 hp, and its counter
        // takes the player from 24 to 21.
        state = state.reduce(GameEvent.Attack("mob:training_slime"))
        assertEquals(8, state.world.otherPlayers["mob:training_slime"]!!.hp)
        assertEquals(21, state.world.me!!.hp)

        // Two more hits take the slime from 8 to 0. The kill drops its goo at (40,22), the tile
        // the slime stood on, and completes the training step.
        state = state.reduce(GameEvent.Attack("mob:training_slime")).reduce(GameEvent.Attack("mob:training_slime"), nowMs = 2_000L)
        assertEquals(PlayerStatus.DEAD, state.world.otherPlayers["mob:training_slime"]!!.status)
        val drop = state.world.worldItems.values.single()
        assertEquals("training_slime_goo", drop.itemType)
        assertEquals(40 to 22, drop.x to drop.y)
        assertTrue(step(state, "training"))

        // Picking up moves the item from the world into the inventory and raises a notice with its
        // display name.
        val picked = state.reduce(GameEvent.PickupItem(drop.itemId))
        assertEquals("Training Slime Goo", picked.ui.pickupNotice!!.itemName)
        assertTrue(picked.inventory.items.containsKey(drop.itemId))
        assertTrue(picked.world.worldItems.isEmpty())

        // From (30,30) the attack on the rat is refused and the state is returned untouched.
        val far = at(state, 30, 30)
        assertSame(far, far.reduce(GameEvent.Attack("mob:training_rat")))
    }

    @Test
    fun anAegisWardAbsorbsTheCounterOnce() {
        // The aegis item sets a ward. The slime's counter is then absorbed, hp stays at 24, and
        // the ward is used up, its timer cleared to null.
        val warded = at(start, 41, 22).reduce(GameEvent.UsePackItem("preview_aegis_1"))
        val hit = warded.reduce(GameEvent.Attack("mob:training_slime"))
        assertEquals(24, hit.world.me!!.hp)
        assertNull(hit.world.me!!.runeWardUntilMs)
    }

    @Test
    fun theGuideSpeaksOfTheNextStepAndChatCompletesItsStep() {
        // The dialogue records the guide's id without the npc: prefix. Dismissing it clears the
        // dialogue.
        val talked = start.reduce(GameEvent.TalkToNpc("npc:rookguard_guide"))
        assertEquals("rookguard_guide", talked.ui.npcDialogue!!.npcId)
        assertTrue(talked.ui.npcDialogue!!.line!!.startsWith("Step northeast onto the glowing Road Rune"))
        assertNull(talked.reduce(GameEvent.DismissNpcDialogue).ui.npcDialogue)

        // Chat that is only whitespace is refused. Other chat is stored trimmed and completes the
        // chat flag.
        assertSame(start, start.reduce(GameEvent.SendChat("   ")))
        val chatted = start.reduce(GameEvent.SendChat(" hello "))
        assertTrue(chatted.progression.loop!!.chat)
        assertEquals("hello", chatted.world.chatMessages.first { it.speakerId == "p1" }.message)
    }

    @Test
    fun itemsHealLightAndAreUsedUp() {
        val hurt = start.copy(world = start.world.copy(me = start.world.me!!.copy(hp = 10)))
        // The herb heals 6, 10 to 16, and is removed from the pack.
        val healed = hurt.reduce(GameEvent.UsePackItem("preview_herb_1"))
        assertEquals(16, healed.world.me!!.hp)
        assertFalse(healed.inventory.items.containsKey("preview_herb_1"))

        // Lumen lasts 60 s, so using it at 5000 makes the light end at 65000.
        val lit = start.reduce(GameEvent.UsePackItem("preview_lumen_1"), nowMs = 5_000L)
        assertEquals(65_000L, lit.world.me!!.runeLightUntilMs)
        assertEquals("Lumen rune glows around you for 60s.", lit.ui.statusMessage)

        // Ignis with no creature beside the player is not used, so the item stays in the pack.
        val noTarget = start.reduce(GameEvent.UsePackItem("preview_ignis_1"))
        assertTrue(noTarget.inventory.items.containsKey("preview_ignis_1"))
    }

    @Test
    fun declaringAVocationRecordsThePreviewOath() {
        val vowed = start.reduce(GameEvent.DeclareVocation(SovereignVocation.WARDEN))
        assertTrue(step(vowed, "profession"))
        assertEquals("warden", vowed.progression.loop!!.rookguardQuest!!.codexProfession!!.vocation)
    }

    @Test
    fun theRunestoneNeedsReachAndRestsBetweenCasts() {
        // Away from the table at (33,14) the cast is refused with a hint. From (32,14) it rolls.
        val far = start.reduce(GameEvent.CastRunestone)
        assertEquals("Stand beside the runestone table in Bell Court (33, 14).", far.ui.statusMessage)
        val cast = at(start, 32, 14).reduce(GameEvent.CastRunestone, nowMs = 10_000L)
        assertTrue(cast.ui.statusMessage!!.startsWith("Offline preview · Runestone rolled"))
        // A cast at 10000 sets the rest period to end at 12000, so a retry at 11000 is refused
        // with the 2 s message.
        assertEquals(12_000L, cast.ui.runestoneCooldownUntilMs)
        assertEquals("Give the rune a moment (2s between casts).", cast.reduce(GameEvent.CastRunestone, nowMs = 11_000L).ui.statusMessage)
    }

    @Test
    fun deadMobsRespawnTenSecondsAfterTheyAreFirstSeenDead() {
        val slime = start.world.otherPlayers.getValue("mob:training_slime")
        val dead = start.copy(world = start.world.copy(otherPlayers = start.world.otherPlayers + (slime.id to slime.copy(status = PlayerStatus.DEAD, hp = 0, x = 1))))
        val timers = mutableMapOf<String, Long>()
        // The first call that sees the slime dead records 1000 in the shared timers map. At 10999
        // it is still waiting. At 11000, 10000 ms later, the slime returns alive with 12 hp at x
        // 40, although it had been moved to x 1.
        assertSame(dead, RookguardSandbox.respawnMobs(dead, timers, null, 1_000L))
        assertSame(dead, RookguardSandbox.respawnMobs(dead, timers, null, 10_999L))
        val back = RookguardSandbox.respawnMobs(dead, timers, null, 11_000L).world.otherPlayers.getValue(slime.id)
        assertEquals(PlayerStatus.ALIVE, back.status)
        assertEquals(12, back.hp)
        assertEquals(40, back.x)
        assertNotNull(start.world.me)
    }
}
