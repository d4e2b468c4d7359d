/*
 * Composes the world screen's spell and runestone quick bar, compact in portrait. It feeds in the
 * HUD state and clock read from two mutable states, along with the light and ward timers, the
 * runestone cooldown and the flags captured at construction. Casting, runestone use and toggling
 * the bar go straight to the caller's handlers. The spellbook button flips showSpellbook.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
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
    private val handleCastRunestone: (Element?) -> Unit,
    private val handleToggleSpellBar: () -> Unit,
    private val showSpellbook: MutableState<Boolean>,
    private val inCombatZone: Boolean,
    private val spellBarVisible: Boolean,
    private val serverRunestoneCooldownUntilMs: Long,
    private val spellHudStateDelegate: MutableState<SpellRuneHudState>,
    private val spellClockMsDelegate: MutableState<Long>,
) {
    @Composable
    operator fun invoke(barModifier: Modifier, compact: Boolean) {
        // Reading these delegates here subscribes this composable, so a new HUD state or clock
        // value recomposes the bar. The constructor values stay fixed until a new instance is
        // built.
        val spellHudState by spellHudStateDelegate
        val clockMs by spellClockMsDelegate
        SpellRuneQuickBar(
            spellHudState,
            state.inventory,
            inWorld,
            clockMs,
            effectiveLightUntilMs,
            effectiveWardUntilMs,
            handleCastSpell,
            handleCastRunestone,
            handleToggleSpellBar,
            { showSpellbook.value = !showSpellbook.value },
            barModifier,
            compact,
            inCombatZone = inCombatZone,
            barExpanded = spellBarVisible,
            runestoneCooldownUntilMs = serverRunestoneCooldownUntilMs,
        )
    }
}
