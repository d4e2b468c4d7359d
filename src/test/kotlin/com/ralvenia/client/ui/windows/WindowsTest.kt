/*
 * Renders the windows opened from the HUD and checks their text and buttons. Windows that read
 * game state receive it through RealWindowContent, built from GameState.INITIAL with one sub-state
 * replaced. The other windows take plain values and callbacks. The codex tests pass an empty list
 * yet still find entries, so they rely on the codex's built-in content. They match results by
 * their "Title — Category" labels, and print every shown text when a check fails.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.PaddingValues
import com.ralvenia.client.game.EconomyState
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.ProgressionState
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.protocol.RookguardQuestProgress
import com.ralvenia.client.protocol.RookguardQuestStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class WindowsTest {
    /**
     * Zero padding, shared by every window under test.
     */
    private val none = PaddingValues()

    @Test
    fun theCodexSearchesFiltersOpensAnArticleAndGoesBack() {
        val phone = Phone.compose { ReferenceCodex(emptyList(), placesOnly = false) }
        assertTrue(phone.texts().toString(), phone.shows("Codex Vows — Lore"))
        // The two-word query must keep Oath Hall and drop Golden Gate; settle lets the filtering
        // recompose first.
        phone.type("ReferenceSearch", "oath steward").settle()
        assertTrue(phone.shows("Oath Hall — Places"))
        assertFalse(phone.shows("Golden Gate — Places"))
        phone.tap("Oath Hall — Places").settle()
        assertTrue(phone.shows("ReferenceArticle"))
        phone.tap("Back to results").settle()
        assertTrue(phone.shows("ReferenceResults"))
        // The search is cleared before filtering, so the Shops category alone decides which
        // results remain.
        phone.type("ReferenceSearch", "").tap("Filter by category").settle().tap("Shops").settle()
        assertTrue(phone.texts().toString(), phone.shows("Amber Hall — Shops"))
        assertFalse(phone.shows("Bell Court — Places"))
    }

    @Test
    fun theWorldGuideListsOnlyPlaces() {
        // placesOnly keeps regions such as Azura and hides Lore entries.
        val phone = Phone.compose { ReferenceCodex(emptyList(), placesOnly = true) }
        assertTrue(phone.shows("Azura — Regions"))
        assertFalse(phone.shows("Codex Vows — Lore"))
    }

    @Test
    fun theWalletShowsTheEconomyGold() {
        val content = RealWindowContent(GameState.INITIAL.copy(economy = EconomyState(gold = 120)), null)
        val phone = Phone.compose { WalletWindow(content, none) {} }
        assertTrue(phone.texts().toString(), phone.shows("Gold: 120"))
    }

    @Test
    fun theGuideShowsTheCurrentStepAndItsButtonsAct() {
        // Two steps with the first complete, so the current mark is step 2 of 2.
        val steps = listOf(RookguardQuestStep("move", "Step onto the Road Rune", complete = true), RookguardQuestStep("chat", "Say hello"))
        val loop = PlayLoopProgress(objective = "Say hello in chat", rookguardQuest = RookguardQuestProgress("q", "The Gate Remembers", steps = steps))
        val content = RealWindowContent(GameState.INITIAL.copy(progression = ProgressionState(loop = loop)), null)
        val pressed = mutableListOf<String>()
        val phone = Phone.compose { GuideWindow(content, none, {}, { pressed += "map" }, { pressed += "world" }, { pressed += "talk" }) }
        assertTrue(phone.texts().toString(), phone.shows("CURRENT MARK  2 / 2"))
        assertTrue(phone.shows("Say hello"))
        // The taps run in a different order from the constructor's callbacks, so the recorded list
        // proves each button is wired to its own callback.
        phone.tap("Show me on the map").tap("Talk to guide").tap("World guide")
        assertEquals(listOf("map", "talk", "world"), pressed)
    }

    @Test
    fun theMerchantStepperCountsAndSettingsToggleTheCamera() {
        val merchant = Phone.compose { MerchantPreview(none) {} }
        // Two "+" taps reach "Buy 3", so the stepper starts at 1.
        merchant.tap("+").tap("+").settle()
        assertTrue(merchant.texts().toString(), merchant.shows("Buy 3"))
        val camera = mutableListOf<Boolean>()
        val settings = Phone.compose { SettingsWindow(none, false, { camera += it }) {} }
        // Wide sends true and Close sends false, in tap order.
        settings.tap("Wide camera").tap("Close camera")
        assertEquals(listOf(true, false), camera)
        assertTrue(settings.shows("Open Account in browser"))
    }

    @Test
    fun thePickupWindowNamesTheItem() {
        var closed = 0
        val phone = Phone.compose { PickupWindow("iron_short_sword", none) { closed++ } }
        // The item id's underscores become spaces in the name the window shows.
        assertTrue(phone.texts().toString(), phone.shows("iron short sword"))
        phone.tap("Close")
        assertEquals(1, closed)
    }
}
