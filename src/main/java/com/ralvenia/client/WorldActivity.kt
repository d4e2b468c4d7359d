/*
 * The world: GameStore for the chosen character (the game server when it answers, the offline
 * Rookguard preview until then) shown by WorldScreen.
 */
package com.ralvenia.client

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ralvenia.client.game.GameStore
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.game.outfit.OutfitCustomizationStore
import com.ralvenia.client.ui.screens.WorldScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Runs a GameStore for the character named in the launch intent and shows it through WorldScreen.
 * Leaving for the wardrobe returns the same extras as the result.
 */
class WorldActivity : ComponentActivity() {
    /**
     * Runs on the main dispatcher. SupervisorJob keeps one failed child from cancelling the
     * others, and the scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    lateinit var store: GameStore
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to the local character id and LOCAL_PLAYER_NAME, the same
        // values guest entry passes.
        val characterId = intent.getStringExtra(EXTRA_CHARACTER_ID) ?: OutfitCustomizationStore.LOCAL_FALLBACK_CHARACTER_ID
        val name = intent.getStringExtra(EXTRA_CHARACTER_NAME) ?: CharacterCreateActivity.LOCAL_PLAYER_NAME
        val outfitId = OutfitCustomizationStore.resolveOutfitId(intent.getStringExtra(EXTRA_OUTFIT_ID), null)
        store = GameStore(this, scope)
        // start runs before setContent, so the first frame already shows the offline preview
        // state.
        store.start(characterId, name, OutfitIdentity.byOutfitId(outfitId)!!.protocolSpriteId)
        setContent {
            // Both flows are collected as Compose state, so every new world state or chronicle
            // list redraws the screen.
            val state by store.state.collectAsState()
            val chronicle by store.chronicle.events.collectAsState()
            MaterialTheme {
                WorldScreen(
                    state = state,
                    mapData = store.map,
                    chronicle = chronicle,
                    characterId = characterId,
                    onEvent = store::onEvent,
                    onEquipment = store::toggleEquipment,
                    onConfirmDrop = store::confirmDrop,
                    openWardrobe = ::openWardrobe,
                )
            }
        }
    }

    /** Leaves for the character screen's wardrobe, for this character. */
    fun openWardrobe() {
        // Copies every launch extra into the result, including the character id and the account
        // flag that decide which wardrobe opens.
        setResult(RESULT_WARDROBE, Intent().putExtras(intent))
        finish()
    }

    override fun onDestroy() {
        // The socket is disconnected first, then the scope is cancelled, which ends the store's
        // coroutines.
        store.stop()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CHARACTER_ID = "character_id"
        const val EXTRA_CHARACTER_NAME = "character_name"
        const val EXTRA_OUTFIT_ID = "outfit_id"
        const val EXTRA_ACCOUNT = "account"
        /**
         * RESULT_FIRST_USER is the first result code free for apps, so it cannot be confused with
         * RESULT_OK or RESULT_CANCELED.
         */
        const val RESULT_WARDROBE = RESULT_FIRST_USER
    }
}
