/*
 * Robolectric tests that open each world window the way the world screen does: the field pack,
 * equipment, the spellbook and runestone, the journal and chronicle, the codex, and the wallet,
 * guide and settings. Each test runs online against one GameServerStandIn. enter() waits for both
 * the InWorld connection and an inventory snapshot, because the flows tap items by id. Most steps
 * change something on the server and then poll the store with until before asserting, and several
 * steps also check local stores, the clipboard and sent intents.
 */
package com.ralvenia.client

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.ralvenia.client.chronicle.ChronicleEventKind
import com.ralvenia.client.game.SpellRuneStore
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.ui.state.ChronicleEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone
import standin.GameServerStandIn

/** The journal, the pack, equipment, spells, the codex and the windows, opened where the world screen opens them. */
@RunWith(RobolectricTestRunner::class)
class WorldWindowsTest {
    private val game = GameServerStandIn()

    @After
    fun tearDown() = game.close()

    private fun enter(): Phone {
        Phone.pointAt(null, game)
        return Phone.launch().tap("Play as guest")
            .until("the world and the pack") { it.connection == ConnectionState.InWorld && it.inventory.hasCurrentSnapshot }
    }

    @Test
    fun theFieldPackEquipsAndCastsInLandscapeAndUsesAnItemInThePortraitSheet() {
        // Tabs and items are tapped by test tag. Equipping counts as done only when the store
        // shows sword-1 in the hand slot.
        val phone = enter().tap("Pack").tap("FieldPack_Tab_Gear").tap("Backpack_Item_sword-1").tap("Equip")
            .until("the sword worn") { it.inventory.items["sword-1"]?.equippedSlot == "hand" }
        phone.tap("FieldPack_Tab_Spells").tap("Backpack_Spell_rune_lumen").tap("Cast Lumen")
            .until("the rune used") { "lumen-1" !in it.inventory.items }
        // Casting from the pack closes it.
        assertFalse(phone.shows("Field Pack"))
        phone.rotate("portrait").tap("Pack").tap("Loot").tap("Healing Herb").tap("Use item")
            .until("the herb used") { "herb-1" !in it.inventory.items }
    }

    @Test
    fun wornGearIsListedOnTheCharacterTabAndTheEquipmentWindowTakesItOff() {
        // Tapping the portrait quick slot that holds the sword equips it.
        val phone = enter().rotate("portrait").tap("Quick slot 4, Iron sword")
            .until("the sword worn") { it.inventory.items["sword-1"]?.equippedSlot == "hand" }
        phone.rotate("landscape").tap("+").tap("Character")
        // windowed(2) checks that "Weapon" is directly followed by "Iron sword" in text order.
        assertTrue(phone.texts().toString(), phone.texts().windowed(2).contains(listOf("Weapon", "Iron sword")))
        phone.rotate("portrait").tap("PortraitHud_PlayerCard")
        assertTrue(phone.shows("Equipment"))
        phone.tap("Weapon").tap("Unequip").until("the sword taken off") { it.inventory.items["sword-1"]?.equippedSlot == null }
        phone.tap("Close Equipment")
        assertFalse(phone.shows("Unequip"))
    }

    @Test
    fun theSpellbookKeepsPinsPerCharacterCastsTheRunestoneWithTheGuessAndOpensItsWindow() {
        // The test waits for the Lumen cast's status message before opening the book.
        val phone = enter().tap("Rune L").until("the rune's answer") { it.ui.statusMessage != null }
            .tap("Book").tap("SpellRuneDrawer_Tab_Spells").tap("Unpin").tap("Pin")
        // Pins are read back from SpellRuneStore under this character's id: after the unpin and
        // pin taps, preview_shadow_veil is pinned and rune_ignis is not.
        val kept = SpellRuneStore.create(phone.activity).load(phone.state.world.me!!.id).pinnedIds
        assertTrue(kept.toString(), "preview_shadow_veil" in kept && "rune_ignis" !in kept)
        // Another id does not see these pins, so pins are kept per character.
        assertFalse(SpellRuneStore.create(phone.activity).load("someone-else").pinnedIds.contains("preview_shadow_veil"))
        phone.tap("SpellRuneDrawer_Tab_Runes").tap("SpellRuneDrawer_Guess_FIRE").tap("Cast runestone")
            .until("the runestone's answer") { it.ui.statusMessage?.contains("cast the runestone") == true }
        // game.received records what the client sent, and the chosen guess must reach the server.
        assertTrue(game.received.any { "runestone:fire" in it })
        assertEquals(Element.FIRE, SpellRuneStore.create(phone.activity).load(phone.state.world.me!!.id).selectedGuess)
        phone.tap("Book")
        // Exactly two texts mention the runestone cast, and the earlier Lumen cast line must not
        // be shown.
        assertTrue(phone.texts().toString(), phone.texts().count { "cast the runestone" in it } == 2 && !phone.shows("Rune Light (Lumen) cast."))
        phone.rotate("portrait").tap("Pack").tap("Spells").tap("Spellbook")
        assertTrue(phone.shows("SPELLBOOK"))
        phone.tap("Cast Aegis").until("the ward rune used") { "aegis-1" !in it.inventory.items }
    }

    @Test
    fun theJournalCopiesTheIssueReportShowsTheLogTheChronicleTheMapAndTalks() {
        val phone = enter().tap("+")
        // The action sheet's right edge must match the world screen's right edge within 1 px.
        assertEquals(phone.boundsOf("WorldScreen").right, phone.boundsOf("HudV2_ActionSheet").right, 1f)
        phone.tap("Issue")
        val clipboard = phone.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping Issue copies a report to the clipboard that includes the connection state.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("Connection: InWorld"))
        phone.tap("+").tap("DBG")
        // The debug log must show an outgoing line ending in "hello".
        assertTrue(phone.texts().toString(), phone.texts().any { it.startsWith("out") && it.endsWith("hello") })
        phone.tap("X").tap("+").tap("Map")
        assertTrue(phone.shows("World map of Rookguard"))
        phone.tap("Actions").tap("Guide")
        assertTrue(phone.texts().toString(), phone.texts().any { it.endsWith("welcome to the stand-in world.") })
        phone.tap("Close dialogue").rotate("portrait").hold("Quick slot 1, Healing Herb", 800).tap("Drop")
        val chronicle = (phone.activity as WorldActivity).store.chronicle
        // Ten pickup events are written straight into the chronicle, which pushes the drop entry
        // off the first page until LOAD MORE is tapped.
        repeat(10) { chronicle.upsert(ChronicleEvent("pickup-$it", ChronicleEventKind.ITEM_PICKUP, "2026-12-18T12:00:00Z", "rookguard", 10, 10)) }
        phone.tap("Menu").tap("Chronicle")
        assertFalse(phone.shows("item drop Healing Herb · pending"))
        phone.tap("LOAD MORE")
        assertTrue(phone.texts().toString(), phone.shows("item drop Healing Herb · pending"))
        // The LOAD MORE button goes away once every entry is loaded.
        assertFalse(phone.shows("LOAD MORE"))
        phone.tap("X").wait(600)
        assertFalse(phone.shows("CHRONICLE"))
    }

    @Test
    fun theCodexAndTheWorldGuideSearchOpenAnArticleAndGoBack() {
        val phone = enter().tap("+").tap("Codex").type("Search codex", "oath steward")
        assertFalse(phone.shows("Golden Gate — Places"))
        phone.tap("Oath Hall — Places")
        assertTrue(phone.shows("Speak with the Oath Steward (47, 18)."))
        // Clearing the search and then filtering by Shops must show shop entries and hide place
        // entries.
        phone.tap("Back to results").type("Search codex", "").tap("Filter by category").tap("Shops")
        assertTrue(phone.shows("Amber Hall — Shops"))
        assertFalse(phone.shows("Bell Court — Places"))
        phone.tap("World guide")
        assertFalse(phone.shows("Codex Vows — Lore"))
    }

    @Test
    fun theWindowsOpenActAndClose() {
        val phone = enter().rotate("portrait").tap("Menu").tap("Wallet")
        assertTrue(phone.texts().toString(), phone.shows("Gold: 120"))
        // Two back presses close the wallet and the menu before the quest detail is opened.
        phone.back().back().wait(300).tap("Open quest detail").tap("Talk to guide")
        assertTrue(phone.shows("NpcDialogue"))
        phone.tap("Close dialogue").rotate("landscape").tap("+").tap("Settings")
        // The distance between two characters is measured in the wide camera. After Close camera
        // it must be more than 1.2 times as large, so a distance of 100 must grow past 120.
        val wide = (phone.boundsOf("Mira").center - phone.boundsOf("Rookguard Guide").center).getDistance()
        phone.tap("Close camera")
        assertTrue((phone.boundsOf("Mira").center - phone.boundsOf("Rookguard Guide").center).getDistance() > wide * 1.2f)
        phone.tap("Open Account in browser")
        // Phone.notes records intents that leave the app. A VIEW intent with an http link must be
        // among them.
        assertTrue(phone.notes.toString(), phone.notes.any { it.startsWith("intent sent out: ${Intent.ACTION_VIEW} http") })
        phone.tap("X").walkTo(13, 11).tap("ATK").tap("ATK").tap("ATK")
        // The quick item bar stays hidden until the goo is picked up.
        assertFalse(phone.shows("HudV2_QuickItems"))
        phone.until("the goo") { s -> s.world.worldItems.values.any { it.itemType == "training_slime_goo" } }.tap("PICK")
            .until("the goo picked up") { s -> s.inventory.items.values.any { it.itemType == "training_slime_goo" } }
        assertTrue(phone.shows("HudV2_QuickItems"))
        // The slime strikes back and comes back after each death, until the player falls.
        repeat(12) {
            if (phone.state.world.me!!.status == PlayerStatus.DEAD) return@repeat
            phone.until("the slime back") { it.world.otherPlayers.getValue("mob:training_slime").status == PlayerStatus.ALIVE }.tap("ATK")
        }
        phone.until("death") { it.world.me?.status == PlayerStatus.DEAD }
        assertTrue(phone.shows("YOU DIED"))
        // In landscape both buttons are on screen, and the details draw the chronicle above the notice.
        phone.tap("Death details")
        // The chronicle title must come after the death notice in text order.
        assertTrue(phone.texts().toString(), phone.texts().indexOf("CHRONICLE") > phone.texts().indexOf("YOU DIED"))
        phone.tap("Close Chronicle").tap("Close")
        assertFalse(phone.shows("YOU DIED"))
        // Revival counts as done only when the player is alive and back at full health.
        phone.until("the revival") { s -> s.world.me!!.run { status == PlayerStatus.ALIVE && hp == maxHp } }
    }
}
