/*
 * Builds the landscape HUD action cluster for the world screen from inputs captured at
 * construction, then passes everything to HudLandscapeActions when invoked as a composable. Most
 * callbacks only write to MutableState holders owned by the caller, so the panels they open are
 * shown by whoever reads those holders. Each callback is wrapped in remember keyed on what it
 * closes over, so recomposition reuses the same lambda until one of those inputs changes. Outside
 * the world, the nearby callback is passed as null.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.ui.components.hud.HudArcAction
import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudLandscapeActions
import com.ralvenia.client.ui.components.hud.HudPrimaryDecision

/**
 * The MutableState parameters are shared holders; writing through them is the only way this class
 * changes screen state, and the other parameters are read as they are each time invoke runs.
 */
internal class WorldScreenHudActions(
    private val inWorld: Boolean,
    private val showNearby: MutableState<Boolean>,
    private val reachableTrainingSlime: PlayerPublic?,
    private val onEvent: (GameEvent) -> Unit,
    private val openWardrobe: () -> Unit,
    private val primaryAction: HudPrimaryDecision,
    private val invokePrimaryAction: () -> Unit,
    private val journalTab: MutableState<HudJournalTab>,
    private val showPortraitActions: MutableState<Boolean>,
    private val showHudActionSheet: MutableState<Boolean>,
    private val showPack: MutableState<Boolean>,
    private val showSpellbook: MutableState<Boolean>,
    private val chatPrefix: MutableState<String>,
    private val state: GameState,
    private val lumenRuneCount: Int,
    private val aegisRuneCount: Int,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // The nearby panel can only be opened while in the world.
        val onNearby: (() -> Unit)? = if (inWorld) {
            // Keyed on the holder, so the lambda is rebuilt only when a different MutableState is
            // passed; it always sets true and never closes the panel.
            remember(showNearby) { { showNearby.value = true } }
        } else {
            null
        }
        // Keyed on the slime so the lambda targets the current one; the null check repeats the
        // enabled test, so a click while no slime is reachable sends nothing.
        val onAttack = remember(reachableTrainingSlime, onEvent) {
            {
                if (reachableTrainingSlime != null) {
                    onEvent(GameEvent.Attack(reachableTrainingSlime.id))
                }
            }
        }
        // Enabled only while a training slime is reachable, since that value is also what the
        // click handler needs.
        val attackAction = HudArcAction(
            id = "ATK",
            label = "ATK",
            contentDescription = "Attack the training slime",
            enabled = reachableTrainingSlime != null,
            danger = true,
            onClick = onAttack,
        )
        // Always sends the same NPC id, so onEvent is the only key.
        val onTalkToGuide = remember(onEvent) {
            { onEvent(GameEvent.TalkToNpc("rookguard_guide")) }
        }
        // Guide and Outfit pass id, label and description by position and leave the other fields
        // to HudArcAction defaults.
        val actions = listOf(
            attackAction,
            HudArcAction("Guide", "Guide", "Talk to the Rookguard guide", onClick = onTalkToGuide),
            HudArcAction("Outfit", "Outfit", "Open character wardrobe", onClick = openWardrobe),
        )
        // Opens the journal on the ACTIONS tab; openJournal receives all three holders, and a new
        // lambda is built only when one of those holder instances changes.
        val onOpenJournal = remember(journalTab, showPortraitActions, showHudActionSheet) {
            {
                openJournal(journalTab, showPortraitActions, showHudActionSheet, HudJournalTab.ACTIONS)
            }
        }
        // Pack and spellbook only ever open from here, because they set true, unlike the spell
        // bar's toggle.
        val onOpenPack = remember(showPack) {
            { showPack.value = true }
        }
        val onOpenSpellbook = remember(showSpellbook) {
            { showSpellbook.value = true }
        }
        // state is a key because openNearbyChat reads the captured GameState; without it, a
        // replaced state object would leave the lambda using the old one.
        val onOpenChat = remember(chatPrefix, state, onEvent) {
            { openNearbyChat(state, onEvent, chatPrefix) }
        }
        // Arguments are positional, so their order must match HudLandscapeActions; swapping two
        // callbacks or the two rune counts would still compile but wire them to the wrong
        // controls.
        HudLandscapeActions(
            primaryAction,
            invokePrimaryAction,
            onOpenJournal,
            onOpenPack,
            onOpenSpellbook,
            onOpenChat,
            actions,
            modifier,
            onNearby,
            lumenRuneCount,
            aegisRuneCount,
        )
    }
}
