/*
 * Holds one wardrobe outfit together with the shared colour and add-on selections. It exposes a
 * composable lambda, used as a box's frame content, that draws that outfit's composited sprite.
 */
package com.ralvenia.client.ui.components.character

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.network.IdentityApi

/** Frame content for one wardrobe entry; only the chosen outfit shows the current colours and add-ons. */
internal class WardrobeSpriteContent (
    private val outfit: IdentityApi.Outfit,
    private val chosen: Boolean,
    private val colors: OutfitColorIndices?,
    private val addons: OutfitAddonState
) {
    /**
     * Built once per instance, so it captures the constructor values. For example, chosen=false
     * draws the plain outfit with null colours and BASE add-ons even when colors holds custom
     * indices.
     */
    val content: @Composable BoxScope.() -> Unit = {
        CompositedCharacterSprite(
            outfit.outfitId,
            Modifier.fillMaxSize(),
            colors = if (chosen) colors else null,
            addons = if (chosen) addons else OutfitAddonState.BASE
        )
    }
}
