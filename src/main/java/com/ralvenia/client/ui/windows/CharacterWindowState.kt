/*
 * Holds one immutable snapshot of the character window's state: the page, the loaded characters
 * and outfits, the selection, the name entry, busy and error flags, and outfit colour, addon and
 * sync details; as a data class it is changed with copy.
 */
package com.ralvenia.client.ui.windows

import com.ralvenia.client.game.outfit.OutfitAddonState
import com.ralvenia.client.game.outfit.OutfitSyncStatus
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.ui.components.character.OutfitColorIndices
import com.ralvenia.client.ui.components.character.OutfitEngineMeta

/**
 * With every default left in place, it shows the roster page with empty lists, nothing selected
 * and sync idle.
 */
data class CharacterWindowState(
    val page: CharacterPage = CharacterPage.ROSTER,
    val characters: List<IdentityApi.Character> = emptyList(),
    val outfits: List<IdentityApi.Outfit> = emptyList(),
    val selectedCharacter: String? = null,
    val outfit: String? = null,
    val name: String = "",
    val account: Boolean = true,
    val busy: Boolean = false,
    val status: String = "",
    val retry: Boolean = false,
    val nameError: Boolean = false,
    val colors: OutfitColorIndices? = null,
    val addons: OutfitAddonState = OutfitAddonState.BASE,
    val outfitEngine: OutfitEngineMeta = OutfitEngineMeta.FALLBACK,
    val syncStatus: OutfitSyncStatus = OutfitSyncStatus.IDLE,
    val savedColorsByCharacter: Map<String, OutfitColorIndices> = emptyMap(),
    val savedAddonsByCharacter: Map<String, OutfitAddonState> = emptyMap(),
)
