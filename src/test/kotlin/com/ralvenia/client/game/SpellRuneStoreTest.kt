/*
 * Checks that SpellRuneStore keeps each character's spell HUD layout in shared preferences across
 * store instances. It also checks that cooldown timers are dropped on save, and that a stored pin
 * list is cleaned of unknown and repeated ids on load.
 */
package com.ralvenia.client.game

import android.content.Context
import com.ralvenia.client.protocol.Element
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpellRuneStoreTest {
    @Test
    fun theLayoutIsKeptPerCharacterWithoutItsTimers() {
        val context = RuntimeEnvironment.getApplication()
        // The load below uses a second store created from the same context, so the layout must
        // come from storage and not from memory.
        val store = SpellRuneStore.create(context)
        val layout = SpellRuneHudState(pinnedIds = listOf("rune_ignis", "runestone:fire"), selectedGuess = Element.AIR, barExpanded = false)
            .startCooldown("rune_ignis", 2_000L, 0L)
        store.save("hero", layout)

        // Pins, guess and bar state come back, but the cooldown started above does not.
        val loaded = SpellRuneStore.create(context).load("hero")
        assertEquals(listOf("rune_ignis", "runestone:fire"), loaded.pinnedIds)
        assertEquals(Element.AIR, loaded.selectedGuess)
        assertFalse(loaded.barExpanded)
        assertEquals(emptyMap<String, Long>(), loaded.cooldownUntilMs)
        // A character with nothing saved gets the default state.
        assertEquals(SpellRuneHudState(), store.load("someone-else"))

        // Writes a raw entry under the key spellhud:4:hero, holding a repeat and an unknown id.
        // Load keeps the first occurrence of each known id.
        context.getSharedPreferences("ralvenia_spell_rune_hud", Context.MODE_PRIVATE).edit()
            .putString("spellhud:4:hero", """{"pinned":["rune_ignis","nope","rune_ignis","rune_aegis"]}""").commit()
        assertEquals(listOf("rune_ignis", "rune_aegis"), store.load("hero").pinnedIds)
    }
}
