/*
 * Drives a real GameStore under Robolectric against an in-process game server, reached through the
 * server_url entry in the ralvenia_prefs preferences. The store's coroutines run on
 * Dispatchers.Main while replies arrive over the network. Each test therefore starts a session and
 * then polls state, pumping the main looper, until the expected state appears. The tests cover the
 * join snapshot, predicted moves, server-answered actions, reconnect backoff, the health check and
 * the offline sandbox world.
 */
package com.ralvenia.client.game

import android.content.Context
import android.os.SystemClock
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.protocol.PlayerPublic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.GameServerStandIn
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GameStoreTest {
    private val server = GameServerStandIn()
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the store's other work. The
     * scope is cancelled after each test, before the server is closed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    private fun store(url: String = server.url): GameStore {
        val context = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the URL is stored before the store is built.
        context.getSharedPreferences("ralvenia_prefs", Context.MODE_PRIVATE).edit().putString("server_url", url).commit()
        // The uptime clock is the one the Robolectric looper controls, so idling the looper for a
        // span of time also advances the store's timers.
        return GameStore(context, scope, clock = SystemClock::uptimeMillis).apply { start("hero-1", "Hero", "citizen_male_01") }
    }

    /**
     * Waits up to 5 s of wall time. Each round it idles the main looper so posted work runs before
     * the check, then sleeps 10 ms so network threads can deliver. On timeout it fails with the
     * given description.
     */
    private fun GameStore.until(what: String, condition: (GameState) -> Boolean): GameState {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (condition(state.value)) return state.value
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Being in the world requires all three things at once: the InWorld connection, a current
     * inventory snapshot and a known gold amount.
     */
    private fun GameStore.inWorld() = until("the world") { it.connection == ConnectionState.InWorld && it.inventory.hasCurrentSnapshot && it.economy.gold != null }

    @Test
    fun connectingAppliesTheWorldTheInventoryAndTheWallet() {
        val state = store().inWorld()
        assertEquals(10 to 10, state.world.me!!.x to state.world.me!!.y)
        assertEquals(setOf("npc:rookguard_guide", "mob:training_slime", "p-mira"), state.world.otherPlayers.keys)
        assertEquals(120, state.economy.gold)
        assertEquals("herb-1", state.inventory.hotbarSlots[0]!!.id)
        assertEquals("hero-1", state.session.playerId)
        assertTrue(server.received.first().contains("\"type\":\"hello\""))
    }

    @Test
    fun movesArePredictedThenConfirmedOrCorrected() {
        val store = store()
        store.inWorld()
        // The move is applied at once as a prediction, x 10 to 11. It stays at 11 after the server
        // confirms it and no predictions remain pending.
        store.onEvent(GameEvent.Move(Direction.EAST))
        assertEquals(11, store.state.value.world.me!!.x)
        store.until("the move's answer") { store.movePredictor.pendingCount == 0 }
        assertEquals(11, store.state.value.world.me!!.x)

        // The server is given a blocker at (12,10), so the next step east is refused. The
        // prediction shows x 12 first, then the correction brings it back to 11.
        server.others["blocker"] = PlayerPublic("blocker", "Wall of a man", 12, 10)
        store.onEvent(GameEvent.Move(Direction.EAST))
        assertEquals(12, store.state.value.world.me!!.x)
        store.until("the correction") { it.world.me!!.x == 11 }
    }

    @Test
    fun chatItemsHousesAndTheRunestoneAreAnsweredByTheServer() {
        val store = store()
        store.inWorld()
        store.onEvent(GameEvent.SendChat("hello there"))
        store.until("the chat line") { state -> state.world.chatMessages.any { it.message == "hello there" && it.speakerId == "hero-1" } }

        store.onEvent(GameEvent.UseHotbarSlot(0))
        val used = store.until("the item's feedback") { it.ui.statusMessage == "Used healing herb." }
        store.until("the new inventory") { "herb-1" !in it.inventory.items }
        assertEquals("Used healing herb.", used.ui.statusMessage)

        // Buying plot-1 is expected to mark the property owned and take the wallet from 120 to 20.
        store.onEvent(GameEvent.BuyHouse("plot-1"))
        val bought = store.until("the house") { it.economy.properties["plot-1"]?.status == "owned" }
        assertTrue(bought.economy.lastPropertyResult!!.success)
        store.until("the wallet") { it.economy.gold == 20 }

        store.onEvent(GameEvent.CastRunestoneGuess(com.ralvenia.client.protocol.Element.AIR))
        val cast = store.until("the runestone") { it.ui.statusMessage?.contains("cast the runestone") == true }
        assertTrue(cast.ui.statusMessage, cast.ui.statusMessage!!.contains("The guess was"))
        assertTrue(cast.ui.runestoneCooldownUntilMs > 0)
    }

    @Test
    fun aDroppedConnectionReconnectsAfterItsBackoff() {
        val store = store()
        store.inWorld()
        // After the drop, the first reconnect attempt is expected to be scheduled 1000 ms out.
        server.dropConnections()
        val dropped = store.until("the backoff") { it.ui.connectionDiagnostics?.reconnectAttempts == 1 }
        assertEquals(1_000L, dropped.ui.connectionDiagnostics!!.nextBackoffMs)
        assertTrue(dropped.connection is ConnectionState.Disconnected)
        // Idling the looper one second reaches that backoff. A successful rejoin then resets the
        // attempt count to zero.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        store.until("the world again") { it.connection == ConnectionState.InWorld && it.ui.connectionDiagnostics?.reconnectAttempts == 0 }
    }

    @Test
    fun theHealthCheckReportsReachableThenUnreachable() {
        val store = store()
        val reachable = store.until("health") { it.ui.healthCheck != null }.ui.healthCheck as HealthCheckState.Reachable
        assertEquals("standin-1", reachable.version)
        assertEquals(100L, reachable.tickMs)
        server.healthy = false
        // checkHealth is called directly to probe again after the server turns unhealthy. The 503
        // status surfaces as the error text.
        store.checkHealth()
        val down = store.until("unhealthy") { it.ui.healthCheck is HealthCheckState.Unreachable }.ui.healthCheck as HealthCheckState.Unreachable
        assertEquals("HTTP 503", down.error)
    }

    @Test
    fun withoutAServerTheSandboxRunsTheWorld() {
        // A server closed before use leaves an unreachable URL. After the first failed attempt,
        // talking to the guide is still answered, by the sandbox world.
        val dead = GameServerStandIn().also { it.close() }
        val store = store(dead.url)
        store.until("a failed connection") { it.ui.connectionDiagnostics?.reconnectAttempts == 1 }
        store.onEvent(GameEvent.TalkToNpc("rookguard_guide"))
        assertTrue(store.state.value.ui.npcDialogue!!.line!!.startsWith("Step northeast"))
        assertEquals("Rookguard Guide", store.state.value.world.otherPlayers["npc:rookguard_guide"]!!.name)
    }
}
