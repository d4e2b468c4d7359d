/*
 * Renders the FieldPack, EquipmentWindow and SpellbookWindow composables through the Phone helper
 * and drives them by tapping tags and labels. Each test passes callbacks that record equipped and
 * used item ids and count dismissals, then checks those records after the taps. Together they
 * cover the landscape dialog, the waiting state, the wide and narrow portrait sheets, and the
 * equipment and spellbook windows.
 */
package com.ralvenia.client.ui

import androidx.compose.foundation.layout.PaddingValues
import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.ServerInventoryItem
import com.ralvenia.client.ui.components.hotbar.EquipmentWindow
import com.ralvenia.client.ui.components.hotbar.FieldPack
import com.ralvenia.client.ui.components.hotbar.ItemRarity
import com.ralvenia.client.ui.components.hotbar.SpellbookWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class FieldPackTest {
    /**
     * There are four items: an unworn head piece, body armour already worn in the body slot, a
     * healing herb and a Lumen rune.
     */
    private val cap = ServerInventoryItem("cap-1", "leather_cap", displayName = "Leather Cap", rarity = ItemRarity.COMMON, equippableSlot = "head")
    private val worn = ServerInventoryItem("mail-1", "chain_mail", displayName = "Chain Mail", rarity = ItemRarity.RARE, equippableSlot = "body", equippedSlot = "body")
    private val herb = ServerInventoryItem("herb-1", "healing_herb", displayName = "Healing Herb", rarity = ItemRarity.COMMON)
    private val lumen = ServerInventoryItem("lumen-1", "rune_lumen", displayName = "Lumen Rune", rarity = ItemRarity.UNCOMMON)
    private val inventory = InventoryState(listOf(cap, worn, herb, lumen).associateBy { it.itemId }, hasCurrentSnapshot = true)

    /**
     * JUnit builds a fresh instance for each test, so these records start empty every time.
     */
    private val equipped = mutableListOf<String>()
    private val used = mutableListOf<String>()
    private var dismissed = 0

    @Test
    fun theLandscapeDialogEquipsUsesAndCloses() {
        // Equip reports the cap's id through the first callback.
        val phone = Phone.compose { FieldPack(inventory, true, { equipped += it }, { used += it }, { dismissed++ }) }
        assertTrue(phone.texts().toString(), phone.shows("Field Pack"))
        phone.tap("FieldPack_Tab_Gear").tap("Backpack_Item_cap-1").tap("Equip")
        assertEquals(listOf("cap-1"), equipped)
        // Casting Lumen reports the rune's item id and also dismisses the pack once. Close then
        // adds a second dismissal.
        phone.tap("FieldPack_Tab_Spells").tap("Backpack_Spell_rune_lumen").tap("Cast Lumen")
        assertEquals(listOf("lumen-1") to 1, used to dismissed)
        phone.tap("FieldPack_Close")
        assertEquals(2, dismissed)
    }

    @Test
    fun aPackThatIsNotReadyWaits() {
        // With an empty inventory and false as the second argument, both the dialog and the
        // portrait sheet show the waiting text.
        val phone = Phone.compose { FieldPack(InventoryState(), false, {}, {}, {}) }
        assertTrue(phone.shows("Waiting for inventory…"))
        val sheet = Phone.compose { FieldPack(InventoryState(), false, {}, {}, {}, isPortrait = true) }
        assertTrue(sheet.shows("Waiting for inventory…"))
    }

    @Test
    fun theWidePortraitSheetTakesOffWornGear() {
        val phone = Phone.compose { FieldPack(inventory, true, { equipped += it }, { used += it }, { dismissed++ }, isPortrait = true) }
        // Unequip on the worn mail reports its id through the same callback as equip. Using the
        // herb reports herb-1 and dismisses once.
        phone.tap("Gear").tap("Chain Mail").tap("Unequip")
        assertEquals(listOf("mail-1"), equipped)
        phone.tap("Loot").tap("Healing Herb").tap("Use item")
        assertEquals(listOf("herb-1") to 1, used to dismissed)
    }

    /**
     * The qualifier sets a 393 by 851 dp portrait screen at xhdpi for the narrow sheet.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-port-xhdpi")
    fun theNarrowPortraitSheetCastsAndLeadsToTheSpellbook() {
        var back = 0
        val phone = Phone.compose {
            FieldPack(inventory, true, { equipped += it }, { used += it }, { dismissed++ }, isPortrait = true, showHeader = true, showFooter = true, onBack = { back++ })
        }
        // The Spellbook link calls onBack once. Casting then reports lumen-1 and dismisses.
        phone.tap("Spells").tap("Lumen, 1 in pack").tap("Spellbook")
        assertEquals(1, back)
        phone.tap("Cast Lumen")
        assertEquals(listOf("lumen-1") to 1, used to dismissed)
        // The footer close and the system back each dismiss again, giving three dismissals in all.
        phone.tap("FieldPack_FooterClose").back()
        assertEquals(3, dismissed)
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp-port-xhdpi")
    fun theEquipmentWindowUnequipsTheSelectedSlot() {
        var closed = 0
        // The worn Chain Mail is shown. Selecting the Armor slot and tapping Unequip reports
        // mail-1, and Close Equipment calls the close callback once.
        val phone = Phone.compose { EquipmentWindow(inventory, true, null, { equipped += it }, { closed++ }, PaddingValues()) }
        assertTrue(phone.shows("Chain Mail"))
        phone.tap("Armor").tap("Unequip")
        assertEquals(listOf("mail-1"), equipped)
        phone.tap("Close Equipment")
        assertEquals(1, closed)
    }

    @Test
    fun theSpellbookCastsACarriedRune() {
        var pack = 0
        // The Lumen rune's description is shown. Cast Lumen reports lumen-1, and the pack link
        // calls the callback counted in pack once.
        val phone = Phone.compose { SpellbookWindow(inventory, true, { used += it }, {}, { pack++ }, PaddingValues()) }
        assertTrue(phone.shows("Light your surroundings for 60 seconds."))
        phone.tap("Cast Lumen").tap("Open Pack > Runes")
        assertEquals(listOf("lumen-1") to 1, used to pack)
    }
}
