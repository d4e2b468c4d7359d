/*
 * The launcher: the neon login screen, then the account's characters, their creation and
 * outfits, and the way into the world. Sign-in and the character calls go to the identity
 * service through IdentityApi; dyes and add-ons are kept on this device per character by
 * OutfitCustomizationStore. Without an account the player enters the world as the local player,
 * with the bundled outfits.
 */
package com.ralvenia.client

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.game.PREFS_NAME
import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.game.outfit.OutfitCustomization
import com.ralvenia.client.game.outfit.OutfitCustomizationStore
import com.ralvenia.client.game.outfit.OutfitSyncStatus
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.ui.components.character.isValidCharacterName
import com.ralvenia.client.ui.components.window.PixelInput
import com.ralvenia.client.ui.screens.NeonLoginBackground
import com.ralvenia.client.ui.screens.NeonLoginButton
import com.ralvenia.client.ui.screens.NeonLoginColors
import com.ralvenia.client.ui.screens.NeonLoginPanel
import com.ralvenia.client.ui.windows.CharacterPage
import com.ralvenia.client.ui.windows.CharacterWindow
import com.ralvenia.client.ui.windows.CharacterWindowCallbacks
import com.ralvenia.client.ui.windows.CharacterWindowState
import com.ralvenia.client.ui.windows.characterError

/**
 * All screen state sits in Compose state fields, so every assignment redraws the screen. The login
 * fields drive the login panel. window is an immutable CharacterWindowState that is replaced
 * through copy, and it drives the roster, creation and wardrobe pages. Service callbacks apply
 * their results inside runOnUiThread.
 */
class CharacterCreateActivity : ComponentActivity() {
    /**
     * Built in onCreate, so every method that calls the service must run after onCreate.
     */
    private lateinit var api: IdentityApi
    private lateinit var outfitStore: OutfitCustomizationStore

    /**
     * Together with window.account, this chooses the content: the character window when signed in
     * or when the window is not an account window, and the login panel otherwise.
     */
    private var signedIn by mutableStateOf(false)
    private var email by mutableStateOf("")
    private var password by mutableStateOf("")
    /**
     * Shown under the fields in the danger colour; a blank value hides it.
     */
    private var loginStatus by mutableStateOf("")
    /**
     * Blocks a second sign-in while one is running, disables both inputs and switches the button
     * label.
     */
    private var loginBusy by mutableStateOf(false)
    private var window by mutableStateOf(CharacterWindowState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Uses a stored identity URL preference when one exists, otherwise
        // BuildConfig.HTTP_BASE_URL.
        api = IdentityApi(prefs.getString(KEY_IDENTITY_URL, null) ?: BuildConfig.HTTP_BASE_URL)
        outfitStore = OutfitCustomizationStore.create(this)
        // The lambdas read the window field when they are called, so they always act on the
        // current state. newCharacter clears the name, its error and the status, and keeps the
        // chosen outfit, or else the catalog's first. A name is flagged only when it is non-blank
        // and invalid, so an empty field shows no error. Without an account, picking an outfit
        // stores the look at once, because there is no service call to save it.
        val callbacks = CharacterWindowCallbacks(
            back = ::back,
            character = ::selectCharacter,
            newCharacter = { window = window.copy(page = CharacterPage.CREATE, name = "", nameError = false, status = "", outfit = window.outfit ?: window.outfits.firstOrNull()?.outfitId) },
            enter = SelectTappedFromResult(this),
            edit = { openWardrobe(window.selectedCharacter) },
            name = { name ->
                val wrong = name.isNotBlank() && !isValidCharacterName(name)
                window = window.copy(name = name, nameError = wrong, status = if (wrong) characterError("invalid_name", "") else "")
            },
            outfit = { outfitId ->
                window = window.copy(outfit = outfitId)
                if (!window.account) keepLook()
            },
            create = CreateTappedFromCreate(this),
            save = ChangeOutfitTappedFromCreate(this),
            retry = LoadOutfitsRetry(this),
            colors = { window = window.copy(colors = it); keepLook() },
            resetColors = { window = window.copy(colors = null); keepLook() },
            addons = { window = window.copy(addons = it); keepLook() },
        )
        setContent {
            MaterialTheme {
                Box(Modifier.fillMaxSize()) {
                    NeonLoginBackground()
                    // A local wardrobe (account false) opens the character window without any
                    // sign-in.
                    if (signedIn || !window.account) {
                        CharacterWindow(window, callbacks)
                    } else {
                        LoginPanel()
                    }
                }
            }
        }
    }

    @androidx.compose.runtime.Composable
    private fun LoginPanel() {
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            NeonLoginPanel(Modifier.widthIn(max = 380.dp).testTag("LoginPanel")) {
                Text(getString(R.string.app_name), color = NeonLoginColors.Amber, style = MaterialTheme.typography.titleLarge)
                Text("Email", color = NeonLoginColors.Muted)
                // Trimmed on every change, so surrounding spaces never reach the login call.
                PixelInput(email, { email = it.trim() }, Modifier.testTag("LoginEmail"), enabled = !loginBusy)
                Text("Password", color = NeonLoginColors.Muted)
                PixelInput(password, { password = it }, Modifier.testTag("LoginPassword"), enabled = !loginBusy, password = true)
                if (loginStatus.isNotBlank()) {
                    Text(loginStatus, Modifier.testTag("LoginStatus"), color = NeonLoginColors.Danger)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    NeonLoginButton(if (loginBusy) "Signing in..." else "Sign in", LoginTappedFromResult(this@CharacterCreateActivity), Modifier.weight(1f), primary = true)
                    NeonLoginButton("Play as guest", ::playAsGuest, Modifier.weight(1f), compact = true)
                }
            }
        }
    }

    fun onLoginTapped() {
        // Ignores taps while a request is running.
        if (loginBusy) return
        // Only emptiness is checked for the password, so a password made only of spaces is still
        // sent.
        if (email.isBlank() || password.isEmpty()) {
            loginStatus = "Enter your email and password."
            return
        }
        loginBusy = true
        loginStatus = ""
        // The result is applied inside runOnUiThread, so Compose state is written on the main
        // thread.
        api.login(email, password) { result ->
            runOnUiThread {
                loginBusy = false
                when (result) {
                    is IdentityApi.LoginResult.Success -> {
                        // On success the password is cleared, the window restarts busy, and the
                        // roster and the outfit catalog load side by side.
                        password = ""
                        signedIn = true
                        window = CharacterWindowState(busy = true)
                        loadCharacters()
                        loadOutfits()
                    }
                    is IdentityApi.LoginResult.Error -> loginStatus = if (result.code == "network_error") "Network error: ${result.message}" else result.message
                }
            }
        }
    }

    /** Loads the outfit catalog: the service's with an account, the bundled one without. */
    fun loadOutfits() {
        // Without an account, the bundled catalog is used and no request is made.
        if (!window.account) {
            window = window.copy(outfits = OutfitCustomizationStore.bundledOutfits())
            return
        }
        // Sets busy and clears any earlier retry flag and status before the request.
        window = window.copy(busy = true, retry = false, status = "")
        // If the roster failed earlier, this call reloads it too, so one retry recovers both
        // lists.
        if (rosterFailed) loadCharacters()
        api.loadOutfits(object : IdentityApi.CatalogCallback<IdentityApi.Outfit> {
            override fun onSuccess(items: List<IdentityApi.Outfit>) = runOnUiThread {
                // Keeps an outfit that is already chosen; otherwise takes the catalog's first,
                // which is null for an empty catalog.
                window = window.copy(outfits = items, busy = false, outfit = window.outfit ?: items.firstOrNull()?.outfitId)
            }

            override fun onError(code: String, message: String) = runOnUiThread {
                // The status is prefixed "Outfits: " so it can be told apart from a roster error.
                window = window.copy(busy = false, retry = true, status = "Outfits: " + characterError(code, message))
            }
        })
    }

    /**
     * Written by the roster callbacks and read by loadOutfits. It is a plain field because nothing
     * on screen reads it.
     */
    private var rosterFailed = false

    private fun loadCharacters() {
        api.loadCharacters(object : IdentityApi.CatalogCallback<IdentityApi.Character> {
            override fun onSuccess(items: List<IdentityApi.Character>) = runOnUiThread {
                rosterFailed = false
                // Saved dyes and add-ons for each character are read from the device store as the
                // roster arrives.
                window = window.copy(characters = items, savedColorsByCharacter = savedColors(items), savedAddonsByCharacter = savedAddons(items))
                // Selects the first character only when none is selected yet, so an earlier choice
                // survives a reload. An empty roster selects nothing, and busy is not cleared on
                // this path.
                if (window.selectedCharacter == null) items.firstOrNull()?.let { selectCharacter(it.characterId) }
            }

            override fun onError(code: String, message: String) = runOnUiThread {
                rosterFailed = true
                window = window.copy(busy = false, retry = true, status = "Characters: " + characterError(code, message))
            }
        })
    }

    fun onCreateTapped() {
        // Uses the chosen outfit if it is in the catalog, otherwise the catalog's first. With an
        // empty catalog it returns without a request.
        val outfit = window.outfits.firstOrNull { it.outfitId == window.outfit } ?: window.outfits.firstOrNull() ?: return
        window = window.copy(busy = true, status = "", nameError = false)
        // The name is trimmed, and the character's sex is taken from the chosen outfit.
        api.createCharacter(window.name.trim(), outfit.sex, outfit.outfitId) { result ->
            runOnUiThread {
                when (result) {
                    is IdentityApi.CharacterCreateResult.Success -> {
                        val created = result.character
                        // The new character is appended locally rather than reloading the roster.
                        // Selecting it then sets its outfit and clears busy.
                        window = window.copy(page = CharacterPage.ROSTER, busy = false, name = "", characters = window.characters + created, status = "${created.name} is ready.")
                        selectCharacter(created.characterId)
                    }
                    is IdentityApi.CharacterCreateResult.Error -> window = window.copy(
                        busy = false,
                        status = characterError(result.code, result.message),
                        nameError = result.code in setOf("name_taken", "invalid_name", "invalid_input"),
                    )
                }
            }
        }
    }

    /** Saves the chosen outfit to the account, and the dyes and add-ons on this device. */
    fun onChangeOutfitTapped() {
        // Needs both a selected character and a chosen outfit; if either is missing, nothing is
        // saved.
        val characterId = window.selectedCharacter ?: return
        val outfitId = window.outfit ?: return
        // Stores the look on the device before the request, so dyes and add-ons are kept even if
        // the call fails.
        keepLook()
        window = window.copy(busy = true, syncStatus = OutfitSyncStatus.SAVING, status = "")
        api.updateOutfit(characterId, outfitId) { result ->
            runOnUiThread {
                // On success, the service's copy of the character replaces the matching roster
                // entry. On failure, the sync status drops to LOCAL_PREVIEW, because only the
                // device has the look.
                window = when (result) {
                    is IdentityApi.CharacterOutfitResult.Success -> window.copy(
                        busy = false,
                        syncStatus = OutfitSyncStatus.SYNCED,
                        status = "Outfit saved.",
                        characters = window.characters.map { if (it.characterId == result.character.characterId) result.character else it },
                    )
                    is IdentityApi.CharacterOutfitResult.Error -> window.copy(
                        busy = false,
                        syncStatus = OutfitSyncStatus.LOCAL_PREVIEW,
                        status = characterError(result.code, result.message),
                    )
                }
            }
        }
    }

    /** Enters the world with the selected character. */
    fun onSelectTapped() {
        // Only a character in the loaded roster can enter, and it enters with account set to true.
        val character = window.characters.firstOrNull { it.characterId == window.selectedCharacter } ?: return
        enterWorld(character.characterId, character.name, character.outfitId, account = true)
    }

    private fun playAsGuest() {
        val id = OutfitCustomizationStore.LOCAL_FALLBACK_CHARACTER_ID
        // Guest entry uses the fixed local character id, LOCAL_PLAYER_NAME, and the outfit stored
        // on the device for that id.
        enterWorld(id, LOCAL_PLAYER_NAME, OutfitCustomizationStore.resolveOutfitId(outfitStore.get(id).outfitId, null), account = false)
    }

    private fun enterWorld(characterId: String, name: String, outfitId: String, account: Boolean) {
        // These extras are what WorldActivity reads at start. Its openWardrobe copies them back
        // into the result that onActivityResult reads.
        val intent = Intent(this, WorldActivity::class.java)
            .putExtra(WorldActivity.EXTRA_CHARACTER_ID, characterId)
            .putExtra(WorldActivity.EXTRA_CHARACTER_NAME, name)
            .putExtra(WorldActivity.EXTRA_OUTFIT_ID, outfitId)
            .putExtra(WorldActivity.EXTRA_ACCOUNT, account)
        // Started for a result so that the world's wardrobe request comes back to this screen.
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_WORLD)
    }

    @Deprecated("Deprecated in Android")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the world request returning RESULT_WARDROBE with data; any other result
        // leaves the screen as it was.
        if (requestCode != REQUEST_WORLD || resultCode != WorldActivity.RESULT_WARDROBE || data == null) return
        // A missing account flag counts as true, so such a result opens the account wardrobe.
        if (data.getBooleanExtra(WorldActivity.EXTRA_ACCOUNT, true)) {
            // If the id is not in the loaded roster, openWardrobe returns without changing the
            // screen.
            openWardrobe(data.getStringExtra(WorldActivity.EXTRA_CHARACTER_ID))
        } else {
            openLocalWardrobe()
        }
    }

    /**
     * Unknown ids are ignored. The character's saved outfit replaces the wardrobe choice, and busy
     * is cleared.
     */
    private fun selectCharacter(characterId: String) {
        val character = window.characters.firstOrNull { it.characterId == characterId } ?: return
        window = window.copy(selectedCharacter = characterId, outfit = character.outfitId, busy = false)
    }

    private fun openWardrobe(characterId: String?) {
        val character = window.characters.firstOrNull { it.characterId == characterId } ?: return
        // Reads the device look, passing the bundled sprite id of the character's outfit along
        // with the character id.
        val look = outfitStore.get(character.characterId, OutfitIdentity.bundledSpriteId(character.outfitId))
        // The colours and add-ons come from the device, and the sync status restarts at IDLE.
        window = window.copy(
            page = CharacterPage.OUTFIT,
            selectedCharacter = character.characterId,
            outfit = character.outfitId,
            colors = look.colors,
            addons = look.addons,
            syncStatus = OutfitSyncStatus.IDLE,
            status = "",
        )
    }

    /** The local player's wardrobe: bundled outfits, kept on this device only. */
    private fun openLocalWardrobe() {
        val id = OutfitCustomizationStore.LOCAL_FALLBACK_CHARACTER_ID
        val look = outfitStore.get(id)
        // Replaces the whole state. Because account is false, setContent shows the character
        // window without sign-in, and loadOutfits keeps the bundled catalog.
        window = CharacterWindowState(
            page = CharacterPage.OUTFIT,
            account = false,
            outfits = OutfitCustomizationStore.bundledOutfits(),
            selectedCharacter = id,
            outfit = OutfitCustomizationStore.resolveOutfitId(look.outfitId, null),
            colors = look.colors,
            addons = look.addons,
            syncStatus = OutfitSyncStatus.LOCAL_PREVIEW,
        )
    }

    /** Keeps the wardrobe's look for the character on this device. */
    private fun keepLook() {
        // With no character selected, nothing is stored.
        val characterId = window.selectedCharacter ?: return
        outfitStore.put(characterId, OutfitCustomization(window.outfit, window.colors, window.addons))
        // Mirrors the change into the window's per-character maps so the roster shows it without a
        // reload. Null colours (after a reset) remove the entry, while add-ons are always written.
        window = window.copy(
            savedColorsByCharacter = window.colors?.let { window.savedColorsByCharacter + (characterId to it) } ?: (window.savedColorsByCharacter - characterId),
            savedAddonsByCharacter = window.savedAddonsByCharacter + (characterId to window.addons),
        )
    }

    /**
     * Only characters that have stored colours appear in the map.
     */
    private fun savedColors(characters: List<IdentityApi.Character>) =
        characters.mapNotNull { c -> outfitStore.get(c.characterId).colors?.let { c.characterId to it } }.toMap()

    /**
     * Add-ons equal to OutfitAddonState.BASE are dropped, so the map holds only characters with
     * changed add-ons.
     */
    private fun savedAddons(characters: List<IdentityApi.Character>) =
        characters.associate { c -> c.characterId to outfitStore.get(c.characterId, OutfitIdentity.bundledSpriteId(c.outfitId)).addons }
            .filterValues { it != OutfitAddonState.BASE }

    private fun back() {
        when {
            // From the create or outfit page of an account, back returns to the roster and clears
            // the status and name error.
            window.page != CharacterPage.ROSTER && window.account -> window = window.copy(page = CharacterPage.ROSTER, status = "", nameError = false)
            // Outside an account, back replaces the state with a default CharacterWindowState.
            !window.account -> window = CharacterWindowState()
            else -> {
                // From the account roster, back signs out and resets the window.
                signedIn = false
                window = CharacterWindowState()
            }
        }
    }

    companion object {
        /** Preference: the identity service's address (BuildConfig.HTTP_BASE_URL when unset). */
        const val KEY_IDENTITY_URL = "identity_url"
        /**
         * Also the name WorldActivity uses when its intent has none.
         */
        const val LOCAL_PLAYER_NAME = "Adventurer"
        /**
         * The request code that onActivityResult checks for.
         */
        private const val REQUEST_WORLD = 1
    }
}
