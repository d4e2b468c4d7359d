/*
 * What the world screen's buttons do: the HUD's primary action, a spell or runestone cast from
 * the quick bar or the spellbook drawer, opening the journal sheet and opening nearby chat.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState
import com.ralvenia.client.game.CottageFurnitureSkills
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.SpellAuraKind
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudPrimaryDecision
import com.ralvenia.client.ui.components.hud.HudPrimaryKind

/** Turns the primary card's decision into its event; a disabled card does nothing. */
internal fun handleHudPrimaryDecision(
    decision: HudPrimaryDecision,
    state: GameState,
    onEvent: (GameEvent) -> Unit,
    journalTab: MutableState<HudJournalTab>,
    showPortraitActions: MutableState<Boolean>,
    showHudActionSheet: MutableState<Boolean>,
) {
    if (!decision.enabled) return
    val reference = decision.reference
    when (decision.kind) {
        HudPrimaryKind.PICKUP -> reference?.let { onEvent(GameEvent.PickupItem(it)) }
        HudPrimaryKind.ATTACK -> reference?.let { onEvent(GameEvent.Attack(it)) }
        HudPrimaryKind.OPEN_CHAT -> if (!state.ui.chatOpen) onEvent(GameEvent.ToggleChat)
        HudPrimaryKind.GATHER -> reference?.let { onEvent(GameEvent.Gather(it)) }
        HudPrimaryKind.REFINE -> reference?.let { onEvent(GameEvent.Refine(it)) }
        HudPrimaryKind.DELIVER -> reference?.let { onEvent(GameEvent.Deliver(it)) }
        HudPrimaryKind.FURNITURE_TAKE -> onEvent(GameEvent.CottageFurniture(CottageFurnitureSkills.TAKE))
        HudPrimaryKind.ROUTE -> reference?.let { onEvent(GameEvent.RouteAction(it)) }
        HudPrimaryKind.WITNESS_BLOOM -> reference?.let { onEvent(GameEvent.WorldEventContribution(it)) }
        HudPrimaryKind.TALK_ROOKGUARD_GUIDE -> onEvent(GameEvent.TalkToNpc("rookguard_guide"))
        HudPrimaryKind.TALK_HERALD -> onEvent(GameEvent.TalkToNpc("azura_herald"))
        HudPrimaryKind.INSPECT_WALLET -> onEvent(GameEvent.InspectWallet)
        // The oath buttons and the furniture placement directions are in the journal's actions.
        HudPrimaryKind.CHOOSE_OATH, HudPrimaryKind.OPEN_MORE ->
            openJournal(journalTab, showPortraitActions, showHudActionSheet, HudJournalTab.ACTIONS)
        HudPrimaryKind.TRAVELLING, HudPrimaryKind.BUSY -> Unit
    }
}

/**
 * Casts a spell unless it is cooling down. A rune spell uses one of the player's runes of its
 * kind, or says none is left; outside the world its light or ward also runs on the HUD's preview
 * timers. A preview-only spell runs on the preview timers alone.
 */
internal fun handleSpellSelected(
    inWorld: Boolean,
    onClose: () -> Unit,
    state: GameState,
    onEvent: (GameEvent) -> Unit,
    hudState: MutableState<SpellRuneHudState>,
    clockMs: MutableState<Long>,
    spell: SpellDefinition,
) {
    val now = System.currentTimeMillis()
    clockMs.value = now
    if (hudState.value.remainingCooldownMs(spell.id, now) > 0) return
    if (!spell.previewOnly && spell.runeItemType != null) {
        val rune = state.inventory.items.values.firstOrNull { it.itemType == spell.runeItemType && it.slot != "protected" }
        if (rune == null) {
            hudState.value = hudState.value.copy(previewFeedback = "No ${spell.shortLabel} rune in your pack.")
            return
        }
        onEvent(GameEvent.UsePackItem(rune.itemId))
    }
    var next = hudState.value.startCooldown(spell.id, spell.cooldownMs, now).copy(previewFeedback = "${spell.name} cast.")
    if (!inWorld || spell.previewOnly) {
        next = when (spell.auraKind) {
            SpellAuraKind.LIGHT -> next.copy(previewLightUntilMs = now + spell.auraDurationMs)
            SpellAuraKind.WARD -> next.copy(previewWardUntilMs = now + spell.auraDurationMs)
            SpellAuraKind.NONE -> next
        }
        if (spell.previewOnly) next = next.copy(previewFeedback = "Preview · ${spell.name}")
    }
    hudState.value = next
    onClose()
}

/** Casts the runestone with the guess (or the one already chosen), unless it is cooling down. */
internal fun handleRunestoneSelected(
    inWorld: Boolean,
    onClose: () -> Unit,
    serverCooldownUntilMs: Long,
    onEvent: (GameEvent) -> Unit,
    hudState: MutableState<SpellRuneHudState>,
    clockMs: MutableState<Long>,
    element: Element?,
) {
    val now = System.currentTimeMillis()
    clockMs.value = now
    if (hudState.value.effectiveRunestoneCooldownRemainingMs(serverCooldownUntilMs, inWorld, now) > 0) return
    val guess = element ?: hudState.value.selectedGuess
    hudState.value = hudState.value.copy(selectedGuess = guess)
    onEvent(guess?.let { GameEvent.CastRunestoneGuess(it) } ?: GameEvent.CastRunestone)
    onClose()
}

/** Opens the journal sheet on [tab]. */
internal fun openJournal(
    journalTab: MutableState<HudJournalTab>,
    showPortraitActions: MutableState<Boolean>,
    showHudActionSheet: MutableState<Boolean>,
    tab: HudJournalTab,
) {
    journalTab.value = tab
    showPortraitActions.value = false
    showHudActionSheet.value = true
}

/** Opens nearby chat, addressed by [prefix] (to no one by default); it never closes an open chat. */
internal fun openNearbyChat(state: GameState, onEvent: (GameEvent) -> Unit, chatPrefix: MutableState<String>, prefix: String = "") {
    chatPrefix.value = prefix
    if (!state.ui.chatOpen) onEvent(GameEvent.ToggleChat)
}
