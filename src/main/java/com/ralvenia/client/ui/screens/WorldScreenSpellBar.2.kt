/*
 * Feeds the spell and runestone quick bar from values captured at construction. The HUD state and
 * spell clock are read from MutableState holders during composition, so changes to either one
 * recompose the bar. Cast handlers and the spell-bar toggle pass straight through, and only the
 * spellbook toggle is built here.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.ui.components.hud.SpellRuneQuickBar

internal class WorldScreenSpellBar(
    private val state: GameState,
    private val inWorld: Boolean,
    private val effectiveLightUntilMs: Long,
    private val effectiveWardUntilMs: Long,
    private val handleCastSpell: (SpellDefinition) -> Unit,
    private val handleCastRunestone: (Element) -> Unit,
    private val handleToggleSpellBar: () -> Unit,
    private val showSpellbookDelegate: MutableState<Boolean>,
    private val inCombatZone: Boolean,
    private val spellBarVisible: Boolean,
    private val serverRunestoneCooldownUntilMs: Long,
    private val spellHudStateDelegate: MutableState<SpellRuneHudState>,
    private val spellClockMsDelegate: MutableState<Long>,
) {
    @Composable
    operator fun invoke(barModifier: Modifier) {
        // Reading these values inside the composable subscribes this call to changes in both the
        // HUD state and the clock.
        val spellHudState = spellHudStateDelegate.value
        val inventory = state.inventory
        val spellClockMs = spellClockMsDelegate.value
        // Flips the spellbook flag on each press, so the same button both opens and closes the
        // panel.
        val localToggleSpellbookAction = remember(showSpellbookDelegate) {
            { showSpellbookDelegate.value = !showSpellbookDelegate.value }
        }
        // The leading arguments are positional, including the literal false, so their order must
        // match SpellRuneQuickBar; the last three are named.
        SpellRuneQuickBar(
            spellHudState,
            inventory,
            inWorld,
            spellClockMs,
            effectiveLightUntilMs,
            effectiveWardUntilMs,
            handleCastSpell,
            handleCastRunestone,
            handleToggleSpellBar,
            localToggleSpellbookAction,
            barModifier,
            false,
            inCombatZone = inCombatZone,
            visible = spellBarVisible,
            runestoneCooldownUntilMs = serverRunestoneCooldownUntilMs,
        )
    }
}
