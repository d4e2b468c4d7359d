/*
 * Draws the character-select slot for the chosen character, or placeholder text when there is
 * none. The sprite's colours and add-ons come from per-character maps in the shared window state,
 * keyed by characterId.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.ui.components.character.CompositedCharacterSprite
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.theme.BitmapText

@Composable
fun BoxScope.CharacterSlotContent(
    selected: IdentityApi.Character?,
    state: CharacterWindowState,
) {
    // Fills the enclosing box with a fixed dark background and centres the content in both
    // directions, so the placeholder and the sprite group sit mid-slot.
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF2C3825)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (selected == null) {
            BitmapText("No characters yet", color = windowGold)
        } else {
            // When a character has no saved entries, the colour lookup yields null and the add-on
            // lookup falls back to OutfitAddonState.BASE.
            CompositedCharacterSprite(
                outfitId = selected.outfitId,
                modifier = Modifier.size(144.dp),
                colors = state.savedColorsByCharacter[selected.characterId],
                addons = state.savedAddonsByCharacter[selected.characterId] ?: OutfitAddonState.BASE,
            )
            BitmapText(selected.name, color = windowGold)
            // Unlike the name above it, the subtitle is drawn in BitmapText's default colour.
            BitmapText(slotSubtitle(selected))
        }
    }
}
