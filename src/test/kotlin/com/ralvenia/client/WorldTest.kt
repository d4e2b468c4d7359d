/*
 * Robolectric tests for the world screen as a guest: d-pad movement, the offline slime fight and
 * pickup, guide dialogue and chat bubbles, portrait hotbar use and drop, spell casting, and the
 * online connection. enter() always creates a GameServerStandIn and closes it at once for offline
 * runs. The extension helpers at the end read the store state, poll for a condition, walk to a
 * tile and find on-screen bounds, and the other test classes reuse them.
 */
package com.ralvenia.client

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralvenia.client.game.GameState
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.ui.components.nearbySpeech
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone
import standin.GameServerStandIn

/** The world as a player reaches it: from the launcher, as a guest, offline or against the game server stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorldTest {
    /**
     * Every server that enter() creates is recorded here, so tearDown closes all of them.
     */
    private val servers = mutableListOf<GameServerStandIn>()

    @After
    fun tearDown() = servers.forEach { it.close() }

    private fun enter(online: Boolean = false): Phone {
        val game = GameServerStandIn().also { servers += it }
        // Offline runs close the server straight away, so the client has nothing to connect to.
        if (!online) game.close()
        // A null identity server means no account. Only the guest path is used.
        Phone.pointAt(null, game)
        return Phone.launch().tap("Play as guest")
    }

    @Test
    fun thePadMovesOneTileOnATapSeveralOnAHoldThenStops() {
        val phone = enter()
        assertEquals(WorldActivity::class.java, phone.activity.javaClass)
        assertTrue(phone.shows("FourWayGameHUD"))
        val start = phone.state.world.me!!
        phone.tap("DPad_NORTH")
        // A northward step lowers y by one.
        assertEquals(start.y - 1, phone.state.world.me!!.y)
        // Holding the pad for 600 ms must repeat the move at least four times east.
        phone.hold("DPad_EAST", 600)
        val held = phone.state.world.me!!.x - start.x
        assertTrue("moved $held", held >= 4)
        // After release and another 600 ms, x must not have changed, which shows the movement
        // stops when the hold ends.
        phone.wait(600)
        assertEquals(start.x + held, phone.state.world.me!!.x)
    }

    @Test
    fun offlineTheTrainingSlimeDiesAndItsLootIsPickedUp() {
        // walkTo settles y before x, so this reaches row 21 first and then walks east to column
        // 39.
        val phone = enter().walkTo(16, 21).walkTo(39, 21)
        // Offline, three attacks are enough to kill the training slime.
        repeat(3) { phone.tap("ATK") }
        assertEquals(PlayerStatus.DEAD, phone.state.world.otherPlayers.getValue("mob:training_slime").status)
        phone.tap("PICK")
        assertTrue(phone.texts().toString(), phone.shows("Picked up") && phone.shows("Training Slime Goo"))
        assertTrue(phone.shows("HudV2_QuickItems"))
        phone.tap("Close")
        assertFalse(phone.shows("Picked up"))
        assertTrue(phone.state.inventory.items.values.any { it.itemType == "training_slime_goo" })
    }

    @Test
    fun theGuideTalksAndAChatLineIsSaidAloud() {
        val phone = enter().tap("Guide")
        assertTrue(phone.shows("NpcDialogue"))
        assertTrue(phone.texts().any { it.startsWith("Step northeast onto the glowing Road Rune") })
        phone.tap("Close dialogue").tap("Chat").type("ChatInput", "hello yard").tap("Send")
        assertTrue(phone.texts().contains("Adventurer: hello yard"))
        // nearbySpeech returns bubbles keyed by player id. The player's own bubble must hold the
        // sent line.
        val bubbles = nearbySpeech(phone.state.world.currentMap, phone.state.world.chatMessages, System.currentTimeMillis())
        assertEquals("hello yard", bubbles[phone.state.world.me!!.id]?.message)
    }

    @Test
    fun inPortraitAHotbarItemIsUsedAndAnotherDroppedAfterReview() {
        val phone = enter().rotate("portrait")
        assertTrue(phone.shows("PortraitHud"))
        // A tap uses the herb at once. A hold on the next slot opens a drop review instead.
        phone.tap("Quick slot 1, Healing Herb")
        assertFalse(phone.state.inventory.items.containsKey("preview_herb_1"))
        phone.hold("Quick slot 2, Lumen Rune", 800)
        assertTrue(phone.shows("Drop Lumen Rune?"))
        phone.tap("Drop")
        assertFalse(phone.state.inventory.items.containsKey("preview_lumen_1"))
        // The slot label is still shown after the drop, while the dropped preview_lumen_1 instance
        // is gone from the inventory.
        assertTrue(phone.shows("Quick slot 2, Lumen Rune"))
        assertFalse(phone.shows("DropReview"))
    }

    @Test
    fun theSpellBarCastsAPinnedSpellAndShowsItsCooldown() {
        val phone = enter()
        val runes = phone.state.inventory.items.values.count { it.itemType == "rune_lumen" }
        phone.tap("Rune L")
        assertEquals(runes - 1, phone.state.inventory.items.values.count { it.itemType == "rune_lumen" })
        // The regex matches a cooldown label such as "3s" or "2.5s": one digit, an optional tenth,
        // then "s".
        assertTrue(phone.texts().toString(), phone.texts().any { it.matches(Regex("\\d(\\.\\d)?s")) })
        // The collapsed feed must not overlap the spell bar.
        assertFalse(phone.boundsOf("HudV2_CollapsedFeed").overlaps(phone.boundsOf("SpellRuneBar")))
    }

    @Test
    fun againstTheGameServerTheStatusShowsTheConnectionAndATappedPlayerIsSelected() {
        val phone = enter(online = true).until("the world") { it.connection == ConnectionState.InWorld }
        assertTrue(phone.shows("Connected"))
        assertTrue(phone.state.world.chatMessages.isEmpty() && phone.state.progression.lastEvent == null)
        phone.tap("Mira")
        assertEquals("p-mira", phone.state.world.selectedTarget)
    }
}

/**
 * This reads the store's current state value. The cast fails unless the activity is a
 * WorldActivity.
 */
internal val Phone.state: GameState get() = (activity as WorldActivity).store.state.value

/**
 * The condition is checked up to 100 times with a 20 ms sleep and a settle between checks, so it
 * waits at least about 2 s before throwing.
 */
internal fun Phone.until(what: String, condition: (GameState) -> Boolean): Phone {
    repeat(100) {
        if (condition(state)) return this
        Thread.sleep(20)
        settle()
    }
    throw AssertionError("timed out waiting for $what")
}

internal fun Phone.walkTo(x: Int, y: Int): Phone {
    // At most 80 moves. For example, going from (10, 25) to (16, 21) takes 4 north taps and then 6
    // east taps.
    repeat(80) {
        val me = state.world.me!!
        // A tap sends at most one move per repeat interval, so each waits out the interval.
        when {
            me.y > y -> tap("DPad_NORTH")
            me.y < y -> tap("DPad_SOUTH")
            me.x < x -> tap("DPad_EAST")
            me.x > x -> tap("DPad_WEST")
            else -> return this
        }.wait(150)
    }
    throw AssertionError("could not reach ($x, $y), stopped at ${state.world.me}")
}

/** The bounds of the first node that shows [label] as its test tag or content description. */
internal fun Phone.boundsOf(label: String): Rect {
    // Flattens the tree depth first, including the node itself, so every descendant is searched.
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
    // All semantics roots are searched. first throws if no node matches. For content descriptions,
    // the label must equal one whole entry in the list.
    return scene!!.semanticsOwners.flatMap { all(it.unmergedRootSemanticsNode) }.first {
        it.config.getOrNull(SemanticsProperties.TestTag) == label || label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }.boundsInRoot
}
