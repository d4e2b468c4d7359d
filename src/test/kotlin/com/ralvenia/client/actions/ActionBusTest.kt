/*
 * Checks that ActionBus records a hotbar drop in the ChronicleStore as a pending ITEM_DROP entry
 * before it hands the intent to the transport. It also checks that an attack is sent without
 * adding a chronicle entry.
 */
package com.ralvenia.client.actions

import com.ralvenia.client.chronicle.ChronicleEventKind
import com.ralvenia.client.chronicle.ChronicleStore
import com.ralvenia.client.ui.components.hotbar.ItemRarity
import com.ralvenia.client.ui.state.EventStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ActionBusTest {
    @Test
    fun aDropIsChronicledAsPendingBeforeItIsSent() = runBlocking {
        val chronicle = ChronicleStore()
        val transport = NoopTransport()
        // With the clock fixed at 0 ms, the entry's timestamp is expected to be the epoch instant
        // asserted below.
        val bus = ActionBus(SequentialActionIdGenerator(), chronicle, transport, FixedClock(0L))
        // The position set here is copied onto the chronicle entry, which is why its x and y are
        // expected to be 16 and 44.
        bus.updatePosition("rookguard", 16, 44)

        val drop = bus.dispatchDropHotbarSlot(2, "herb-1", "Healing Herb", ItemRarity.COMMON)
        val entry = chronicle.events.value.single()
        assertEquals(ChronicleEventKind.ITEM_DROP, entry.kind)
        assertEquals(EventStatus.PENDING, entry.status)
        assertEquals(drop.id, entry.actionId)
        assertEquals("Healing Herb", entry.details.itemName)
        assertEquals(16 to 44, entry.x to entry.y)
        assertEquals("1970-01-01T00:00:00Z", entry.timestamp)
        assertEquals(listOf(drop), transport.sent)

        bus.dispatchAttack("mob:slime")
        assertEquals(1, chronicle.events.value.size)
        assertTrue(transport.lastSent is ActionIntent.Attack)
    }
}
