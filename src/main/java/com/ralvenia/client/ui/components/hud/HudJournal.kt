/*
 * Draws the journal pieces the HUD action sheet shows: the row of journal tabs, the character
 * page (name, portrait, health, quest progress, Wardrobe and Spellbook buttons, equipment) and the
 * whole-map page. They keep no state; every tap goes out through a callback.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.game.GameState
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.theme.ClassicResourceBar
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.rememberUiTextures
import com.ralvenia.client.ui.windows.CharacterPortrait
import com.ralvenia.client.ui.windows.GothicSerifText

import kotlin.math.roundToInt

/** One button per journal tab, in enum order, sharing the row's width; the selected one is marked. */
@Composable
fun HudJournalTabs(
    selected: HudJournalTab,
    onSelect: (HudJournalTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.testTag("HudJournalTabs"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HudJournalTab.entries.forEach { tab ->
            PixelButton(
                label = tab.label,
                onClick = { onSelect(tab) },
                modifier = Modifier
                    .weight(1f)
                    .testTag("HudJournalTab_${tab.name}"),
                selected = tab == selected,
            )
        }
    }
}

/**
 * The character page. The name comes from the session, else the player's own record. Equipment is
 * offered only when `canEquip`; otherwise a line says why it is missing.
 */
@Composable
fun HudCharacter(
    state: GameState,
    questProgress: Float?,
    canEquip: Boolean,
    onEquipment: (String) -> Unit,
    openWardrobe: () -> Unit,
    onOpenSpellbook: () -> Unit,
    selfSpriteId: String?,
    modifier: Modifier = Modifier,
) {
    val me = state.world.me
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("HudCharacter"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CharacterPortrait(selfSpriteId, Modifier.size(64.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                GothicSerifText(state.session.playerName ?: me?.name ?: "Adventurer", fontSize = 16.sp)
                PlayerHealthBar(me)
                // A null progress hides both the line and its bar.
                questProgress?.let { progress ->
                    val textures = rememberUiTextures()
                    Text(
                        "Quest ${(progress.coerceIn(0f, 1f) * 100).roundToInt()}%",
                        color = ClassicShellColors.mutedText,
                        fontSize = 11.sp,
                    )
                    ClassicResourceBar(
                        label = "Quest",
                        progress = progress,
                        frame = textures.hudXpFill ?: textures.mpFill,
                        track = textures.hudBarTrack ?: textures.barTrack,
                        slice = textures.hudBarSlice,
                        modifier = Modifier.fillMaxWidth().testTag("HudCharacter_QuestProgress"),
                        height = 4.dp,
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PixelButton(
                label = "Wardrobe",
                onClick = openWardrobe,
                modifier = Modifier.weight(1f).testTag("HudCharacter_Wardrobe"),
            )
            PixelButton(
                label = "Spellbook",
                onClick = onOpenSpellbook,
                modifier = Modifier.weight(1f).testTag("HudCharacter_Spellbook"),
            )
        }
        if (canEquip) {
            HudCharacterEquipment(state.inventory.items.values, onEquipment)
        } else {
            Text(
                "Equipment is available once you are in the world.",
                color = ClassicShellColors.mutedText,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * The whole map at the largest tile size that fits the width: every tile in its minimap colour,
 * then the markers, then the player. Without map data only the name and objective are shown.
 */
@Composable
fun HudWorldMap(
    mapName: String,
    mapData: MapData?,
    me: PlayerPublic?,
    markers: List<Pair<Int, Int>>,
    travelObjective: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("HudWorldMap"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        GothicSerifText(mapName, fontSize = 16.sp)
        if (travelObjective.isNotBlank()) {
            Text(travelObjective, color = ClassicShellColors.text, fontSize = 12.sp)
        }
        if (mapData == null || mapData.width <= 0 || mapData.height <= 0) {
            Text("Map not loaded yet.", color = ClassicShellColors.mutedText, fontSize = 12.sp)
            return@Column
        }
        Canvas(
            Modifier
                .fillMaxWidth()
                .aspectRatio(mapData.width.toFloat() / mapData.height)
                .semantics { contentDescription = "World map of $mapName" },
        ) {
            val tile = minOf(size.width / mapData.width, size.height / mapData.height)
            for (y in 0 until mapData.height) {
                for (x in 0 until mapData.width) {
                    drawRect(minimapColor(mapData.tileAt(x, y)), Offset(x * tile, y * tile), Size(tile, tile))
                }
            }
            // Markers and the player sit on their tile's centre, at least 2px across.
            markers.forEach { (x, y) ->
                drawCircle(ClassicShellColors.brass, (tile * 0.8f).coerceAtLeast(2f), Offset((x + 0.5f) * tile, (y + 0.5f) * tile))
            }
            me?.let {
                drawCircle(Color(0xFF57C6E0), (tile * 0.7f).coerceAtLeast(2f), Offset((it.x + 0.5f) * tile, (it.y + 0.5f) * tile))
            }
        }
    }
}
