/*
 * Drives the HUD composables through Phone.compose under Robolectric. Each test taps by test tag
 * or label, then checks what is shown and which callbacks fired. Tests keep their state in plain
 * vars or in Compose mutableStateOf. mutableStateOf is used wherever a callback has to feed back
 * into the composition: the sheet's visibility, the drawer's SpellRuneHudState and a remembered
 * tab. Callbacks append to lists or bump counters, so the tests can assert both the order and the
 * number of calls after the taps.
 */
package com.ralvenia.client.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralvenia.client.boundsOf
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.SessionState
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.game.WorldState
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.MapSpawn
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.ui.components.hotbar.Item
import com.ralvenia.client.ui.components.hotbar.ItemRarity
import com.ralvenia.client.ui.components.hud.GameHUD
import com.ralvenia.client.ui.components.hud.HudActionSheet
import com.ralvenia.client.ui.components.hud.HudCharacter
import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudJournalTabs
import com.ralvenia.client.ui.components.hud.HudPrimaryDecision
import com.ralvenia.client.ui.components.hud.HudPrimaryKind
import com.ralvenia.client.ui.components.hud.HudQuickConsumable
import com.ralvenia.client.ui.components.hud.HudWorldMap
import com.ralvenia.client.ui.components.hud.PortraitGameHUD
import com.ralvenia.client.ui.components.hud.SpellRuneDrawer
import com.ralvenia.client.ui.components.hud.SpellRuneQuickBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class HudTest {
    @Test
    fun theActionSheetSwitchesTabsAndClosesByButtonAndBack() {
        // This is snapshot state, so onClose setting it to false, and the test later setting it to
        // true, both recompose the sheet; a plain var would leave the sheet as it was.
        var visible by mutableStateOf(true)
        // Counts every route into onClose: the close button adds one and the back press adds
        // another, which is why the final check expects 2.
        var closes = 0
        val phone = Phone.compose {
            // The tab is remembered inside the composition, so the HudJournalTabs callback alone
            // changes the content text from "Showing Actions" to "Showing Map".
            var tab by remember { mutableStateOf(HudJournalTab.ACTIONS) }
            HudActionSheet(
                visible = visible,
                onClose = { closes++; visible = false },
                header = { HudJournalTabs(tab, { tab = it }, Modifier.weight(1f)) },
            ) { Text("Showing ${tab.label}") }
        }
        assertTrue(phone.shows("Showing Actions"))
        phone.tap("HudJournalTab_MAP")
        assertTrue(phone.shows("Showing Map"))
        phone.tap("Close actions")
        assertEquals(1, closes)
        // wait(600) lets time pass after visible turned false; the content must be gone by then.
        assertFalse(phone.wait(600).shows("Showing Map"))
        visible = true
        // settle lets the reopened sheet compose before back is pressed; the back press must reach
        // onClose on its own, taking closes from 1 to 2.
        phone.settle().back()
        assertEquals(2, closes)
    }

    @Test
    fun theDrawerPinsGuessesAndCasts() {
        // State, so onTogglePin and onSelectGuess, which both replace hud with a new value,
        // recompose the drawer and the assertions read that newest value.
        var hud by mutableStateOf(SpellRuneHudState())
        val cast = mutableListOf<String>()
        val phone = Phone.compose {
            SpellRuneDrawer(
                open = true, portrait = true, hudState = hud, inventory = InventoryState(), inWorld = false,
                nowMs = 0L, lightUntilMs = 0L, wardUntilMs = 0L, liveFeedback = "", safeInsets = PaddingValues(0.dp),
                onCastSpell = { spell: SpellDefinition -> cast += spell.id },
                onSelectGuess = { hud = hud.copy(selectedGuess = it) },
                onCastRunestone = {},
                onTogglePin = { hud = hud.togglePin(it) },
                onOpenPackRunes = {}, onClose = {},
            )
        }
        // An "Unpin" label before any tap, and rune_lumen being unpinned after one toggle, mean
        // the default state starts with rune_lumen pinned.
        assertTrue(phone.shows("Unpin"))
        phone.tap("SpellDrawer_Pin_rune_lumen")
        assertFalse(hud.isPinned("rune_lumen"))
        phone.tap("SpellDrawer_Cast_rune_lumen")
        assertEquals(listOf("rune_lumen"), cast)
        // tap returns the phone, so the calls chain; the guess button is tapped after switching to
        // the Runes tab.
        phone.tap("SpellRuneDrawer_Tab_Runes").tap("SpellRuneDrawer_Guess_WATER")
        assertEquals(Element.WATER, hud.selectedGuess)
    }

    @Test
    fun theQuickBarCastsPinnedSpellsAndShowsCooldowns() {
        val cast = mutableListOf<String>()
        val runestones = mutableListOf<Element?>()
        // The cooldown starts at 0 ms and lasts 5,000 ms. With nowMs at 1,000 the bar has 4,000 ms
        // left, which it must show as "4.0s".
        val hud = SpellRuneHudState().startCooldown("rune_aegis", 5_000L, 0L)
        val phone = Phone.compose {
            SpellRuneQuickBar(
                hudState = hud, inventory = InventoryState(), inWorld = false, nowMs = 1_000L,
                lightUntilMs = 0L, wardUntilMs = 0L,
                onCastSpell = { cast += it.id }, onCastRunestone = { runestones += it },
                onToggleExpanded = {}, onOpenDrawer = {},
            )
        }
        phone.tap("SpellRuneBar_Spell_rune_lumen").tap("SpellRuneBar_Runestone")
        assertEquals(listOf("rune_lumen"), cast)
        // The runestone callback reports the element it was given; with this default state that
        // element is null, so the list holds exactly one null.
        assertEquals(listOf<Element?>(null), runestones)
        assertTrue(phone.shows("4.0s"))
    }

    @Test
    fun quickConsumablesUseTheTappedSlot() {
        val used = mutableListOf<Int>()
        val herb = Item("herb-1", "healing_herb", "Healing Herb", ItemRarity.COMMON)
        // Three slots with the herb at index 1: the label is 1-based ("Quick slot 2"), while the
        // callback receives the 0-based index 1.
        val phone = Phone.compose { HudQuickConsumable(listOf(null, herb, null), { used += it }, {}) }
        phone.tap("Quick slot 2, Healing Herb")
        assertEquals(listOf(1), used)
    }

    @Test
    fun theJournalPagesShowTheCharacterAndTheMap() {
        // The player has hp 5 of maxHp 10.
        val me = PlayerPublic("p1", "Aria", 1, 1, hp = 5, maxHp = 10)
        val state = GameState(session = SessionState(playerName = "Aria"), world = WorldState(me = me))
        var wardrobe = 0
        var spellbook = 0
        val phone = Phone.compose {
            // The arguments are positional: 0.5f must show as "Quest 50%", and the fifth and sixth
            // arguments are the wardrobe and spellbook callbacks.
            HudCharacter(state, 0.5f, false, {}, { wardrobe++ }, { spellbook++ }, null)
        }
        assertTrue(phone.shows("Aria"))
        assertTrue(phone.shows("Quest 50%"))
        phone.tap("Wardrobe").tap("Spellbook")
        // Each button must fire its own callback exactly once; the two counts are compared as a
        // pair.
        assertEquals(1 to 1, wardrobe to spellbook)

        // The tile list has 12 entries, one for each cell of the 4 by 3 map.
        val map = MapData("rookguard", 4, 3, MapSpawn(1, 1), List(12) { 0 })
        // Passes one marker at (2, 2) and an objective text; the map's accessible title is built
        // from the display name "Rookguard".
        val mapPhone = Phone.compose { HudWorldMap("Rookguard", map, me, listOf(2 to 2), "Find the guide") }
        assertTrue(mapPhone.shows("World map of Rookguard"))
        assertTrue(mapPhone.shows("Find the guide"))
    }

    @Test
    fun theStagedHudKeepsRepAndGoldOnScreenWithoutHealthBars() {
        val phone = Phone.compose {
            // The d-pad and action slots are fixed 48 dp boxes, so only the HUD's own layout at
            // stage 3 decides positions; wait(500) runs before any bounds are read.
            GameHUD(stage = 3, dpad = { Box(it.size(48.dp)) }, actions = { Box(it.size(48.dp)) }, repGold = { Text("G 120", it) })
        }.wait(500)
        // The rep and gold slot's right edge must match the HUD's right edge to within 1 px.
        assertEquals(phone.boundsOf("GameHUD").right, phone.boundsOf("GameHUD_RepGold").right, 1f)
    }

    @Test
    fun thePortraitDockForwardsItsButtons() {
        val taps = mutableListOf<String>()
        val phone = Phone.compose {
            // me and mapData are null, so the dock has to render and accept taps with no player
            // and no map.
            PortraitGameHUD(
                playerName = "Aria", me = null, mapData = null, mapName = "Rookguard", objective = "Find the herald",
                questProgress = 0.25f, feedText = null, markers = emptyList(),
                primary = HudPrimaryDecision(HudPrimaryKind.PICKUP, "Take"), attackEnabled = true,
                onGuide = { taps += "guide" }, onPack = { taps += "pack" }, onRune = { taps += "rune" },
                onPrimary = { taps += "primary" }, onAttack = { taps += "attack" }, onMenu = { taps += "menu" },
                dpad = { Box(it.size(96.dp)) }, padding = PaddingValues(0.dp),
                lumenRuneCount = 2, aegisRuneCount = 0,
            )
        }
        assertTrue(phone.shows("Find the herald"))
        assertTrue(phone.shows("Rookguard"))
        // Tapping by accessible label and comparing in order proves that each label is wired to
        // its own callback, not just that six callbacks fired.
        listOf("Talk to the guide", "Open pack", "Cast the Rookguard runestone", "Primary action Take", "Attack", "Open actions menu")
            .forEach { phone.tap(it) }
        assertEquals(listOf("guide", "pack", "rune", "primary", "attack", "menu"), taps)
    }
}
