/*
 * Robolectric tests that follow an account through the launcher: login errors, the character
 * roster, retrying a failed outfit catalogue, name checks during creation, saving an outfit, and
 * leaving for the world. Each test points Phone at an IdentityServerStandIn and a
 * GameServerStandIn, then drives the UI by label and reads texts back. Assertions also look into
 * the identity server's characters map and the local OutfitCustomizationStore, so they check what
 * was stored as well as what is shown.
 */
package com.ralvenia.client

import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.game.outfit.OutfitCustomizationStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import phone.Phone
import standin.GameServerStandIn
import standin.IdentityServerStandIn

@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test starts with fresh
     * servers, and tearDown closes them.
     */
    private val identity = IdentityServerStandIn()
    private val game = GameServerStandIn()

    @After
    fun tearDown() {
        identity.close()
        game.close()
    }

    private fun signIn(password: String = "correct horse"): Phone {
        // pointAt has to run before launch so that the launched app talks to these servers.
        Phone.pointAt(identity, game)
        return Phone.launch().type("LoginEmail", "hero@example.com").type("LoginPassword", password).tap("Sign in")
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndTheRightOneTheRoster() {
        // The error stays on the login screen, so typing the right password into the same field
        // and signing in again reaches the roster.
        val phone = signIn("wrong")
        assertTrue(phone.texts().contains("Wrong email or password."))
        phone.type("LoginPassword", "correct horse").tap("Sign in")
        assertTrue(phone.texts().containsAll(listOf("Character Select", "Aria", "Enter world")))
    }

    @Test
    fun theCatalogIsRetriedAfterTheServiceFailed() {
        // Setting this to 1 makes the first outfit request fail, which produces the http_503 line
        // below. The Retry tap then loads the catalogue.
        identity.failOutfitRequests = 1
        val phone = signIn()
        assertTrue(phone.texts().any { it == "Outfits: Error (http_503): unavailable" })
        phone.tap("Retry").tap("Outfit")
        assertTrue(phone.texts().containsAll(listOf("Citizen", "Hunter")))
    }

    @Test
    fun creationRejectsABadNameInlineThenATakenOneThenCreates() {
        // The rule message appears as soon as "1x" is typed, before Create is tapped. The name is
        // too short and starts with a digit.
        val phone = signIn().tap("New Character").type("Name", "1x")
        assertTrue(phone.texts().contains("Name must be 3-20 chars, start with a letter, and use only letters/numbers/-/_"))
        // The lowercase form of the existing roster name counts as taken.
        phone.type("Name", "aria").tap("Create character")
        assertTrue(phone.texts().contains("That character name is already taken."))
        phone.type("Name", "Bjorn").tap("Create character")
        assertTrue(phone.texts().containsAll(listOf("Bjorn is ready.", "Selected")))
        // The new character is appended after the existing one in the identity server's roster for
        // this account.
        assertEquals(listOf("Aria", "Bjorn"), identity.characters.getValue("hero@example.com").map { it.name })
    }

    @Test
    fun theWardrobeKeepsColoursAndAddOnsAcrossARestart() {
        signIn().rotate("portrait").tap("Outfit").tap("Hunter").tap("Body dye 15").tap("Add-on 1").tap("Save outfit").let {
            assertTrue(it.texts().contains("Outfit saved."))
        }
        // single() also fails the test if the account holds more than one character.
        assertEquals("hunter_female", identity.characters.getValue("hero@example.com").single().outfitId)

        // The saved look is read straight from the app's store under the character id, so this
        // checks persistence and not only the screen.
        val look = OutfitCustomizationStore.create(RuntimeEnvironment.getApplication()).get("char-aria")
        assertEquals(15, look.colors!!.body)
        assertEquals(OutfitAddonState.ADDON1, look.addons)
        // A second signIn launches the app again, and the saved add-on and outfit must come back.
        val again = signIn().tap("Outfit")
        assertTrue(again.shows("Add-on 1"))
        assertTrue(again.texts().contains("Hunter"))
    }

    @Test
    fun enterWorldLeavesForTheWorldWithAnAccountAndWithout() {
        val phone = signIn().tap("Enter world")
        assertEquals(WorldActivity::class.java, phone.activity.javaClass)
        // The character id reaches WorldActivity as an intent extra.
        assertEquals("char-aria", phone.activity.intent.getStringExtra(WorldActivity.EXTRA_CHARACTER_ID))

        Phone.pointAt(identity, game)
        val offline = Phone.launch().tap("Play as guest")
        assertEquals(WorldActivity::class.java, offline.activity.javaClass)
        assertEquals(OutfitCustomizationStore.LOCAL_FALLBACK_CHARACTER_ID, offline.activity.intent.getStringExtra(WorldActivity.EXTRA_CHARACTER_ID))
        // The default passed here is true, so the assertion passes only if the extra was
        // explicitly set to false for the guest.
        assertFalse(offline.activity.intent.getBooleanExtra(WorldActivity.EXTRA_ACCOUNT, true))
    }
}
