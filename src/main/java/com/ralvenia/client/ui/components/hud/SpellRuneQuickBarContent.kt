/*
 * Renders the quick bar of spells and runes: each id in visibleIds becomes a spell slot or a
 * runestone slot, followed by a fixed spellbook slot and a collapse toggle. Spell slots combine
 * catalog data, rune counts from inventory and per-spell cooldowns that hudState reads at the
 * caller's nowMs, while the runestone, light and ward timers arrive already computed. The
 * composable holds no state; taps only call the callbacks, so cooldowns advance only when the
 * caller recomposes with a new nowMs.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.SpellAuraKind
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneCatalog
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.ui.theme.ClassicShellColors

/**
 * Lays out one row and takes every time value from the caller, so all slots read the same clock in
 * a frame.
 */
@Composable
internal fun BoxScope.SpellRuneQuickBarContent(
    visibleIds: List<String>,
    onOpenDrawer: () -> Unit,
    onToggleExpanded: () -> Unit,
    inventory: InventoryState,
    hudState: SpellRuneHudState,
    nowMs: Long,
    runestoneRemaining: Long,
    runestoneFraction: Float,
    lightRemaining: Long,
    wardRemaining: Long,
    inWorld: Boolean,
    onCastSpell: (SpellDefinition) -> Unit,
    onCastRunestone: (Element?) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Spells are looked up first, so an id matching both a spell and a runestone slot shows as
        // a spell. An id that matches neither is skipped without notice, so the bar can have fewer
        // slots than visibleIds.
        visibleIds.forEach { id ->
            val spell = SpellRuneCatalog.spellById(id)
            if (spell != null) {
                val owned = ownedRuneCount(inventory, spell.runeItemType)
                // This is a var because a longer runestone cooldown may replace it below.
                var remainingMs = hudState.remainingCooldownMs(spell.id, nowMs)
                val cooldownFraction = hudState.cooldownFraction(spell.id, spell.cooldownMs, nowMs)
                // Rune spells show the runestone cooldown when it outlasts their own.
                val useRunestoneCooldown = spell.runeItemType != null && runestoneRemaining > remainingMs
                // Example: a rune spell with 2000 ms left while the runestone has 5000 ms left
                // shows 5000 ms and runestoneFraction. With equal values the spell keeps its own
                // timer, because the test is strict. Spells without a rune item never switch.
                if (useRunestoneCooldown) {
                    remainingMs = runestoneRemaining
                }
                val displayFraction = if (useRunestoneCooldown) runestoneFraction else cooldownFraction
                // The when has no else branch, so a new SpellAuraKind value needs a branch here
                // before this compiles.
                val auraActive =
                    when (spell.auraKind) {
                        SpellAuraKind.LIGHT -> lightRemaining > 0L
                        SpellAuraKind.WARD -> wardRemaining > 0L
                        SpellAuraKind.NONE -> false
                    }
                // Matched by literal item-type strings. In dimmed, a rune spell with zero owned is
                // always dimmed in the world, but outside it only these two rune types dim. For
                // example, owned 0 and inWorld false dims rune_lumen but not other runes.
                val isAuraRune = spell.runeItemType == "rune_lumen" || spell.runeItemType == "rune_aegis"
                // A null value here also turns off showCooldownWhenReady and the SpellBar_Qty test
                // tag below.
                val countLabel = if (spell.runeItemType != null) SpellRuneCatalog.formatRuneCount(owned) else null
                SpellBarSlot(
                    glyph = spell.glyph,
                    shortLabel = spell.shortLabel,
                    accent = elementAccent(spell.element),
                    badge = if (spell.previewOnly) "P" else countLabel,
                    dimmed = spell.runeItemType != null && owned == 0 && (inWorld || isAuraRune),
                    cooldownRemainingMs = remainingMs,
                    cooldownFraction = displayFraction,
                    auraActive = auraActive,
                    contentDescription = buildString {
                        // Builds text such as "Cast <name>, 3 owned, recharging <label>".
                        // Preview-only spells omit the owned count.
                        append("Cast ")
                        append(spell.name)
                        if (spell.previewOnly) {
                            append(", preview only")
                        } else if (spell.runeItemType != null) {
                            append(", ")
                            append(owned)
                            append(" owned")
                        }
                        // This reads remainingMs after any runestone override, so the spoken
                        // recharge matches the one shown.
                        if (remainingMs > 0L) {
                            append(", recharging ")
                            append(formatCooldownLabel(remainingMs))
                        }
                    },
                    onClick = { onCastSpell(spell) },
                    modifier = Modifier.testTag("SpellBar_Slot_${spell.id}"),
                    cooldownLabelTestTag = "SpellBar_Cooldown_${spell.id}",
                    showCooldownWhenReady = countLabel != null,
                    cooldownReadyTestTag = if (countLabel != null) "SpellBar_Qty_${spell.id}" else null,
                )
            } else if (SpellRuneCatalog.isRunestoneSlot(id)) {
                // The suffix swaps ':' for '_' in the test tags, so an id "x:y" gives
                // "SpellBar_Slot_x_y".
                val element = SpellRuneCatalog.runestoneElementOf(id)
                val suffix = id.replace(':', '_')
                // Runestone slots are never dimmed, have no aura, and all share the single
                // runestone timer and fraction.
                SpellBarSlot(
                    glyph = SpellRuneCatalog.elementGlyph(element),
                    shortLabel = SpellRuneCatalog.elementLabel(element),
                    accent = elementAccent(element),
                    badge = "◈",
                    dimmed = false,
                    cooldownRemainingMs = runestoneRemaining,
                    cooldownFraction = runestoneFraction,
                    auraActive = false,
                    contentDescription =
                        buildString {
                            append("Cast runestone guessing ")
                            append(SpellRuneCatalog.elementLabel(element))
                            if (runestoneRemaining > 0L) {
                                append(", recharging ")
                                append(formatCooldownLabel(runestoneRemaining))
                            }
                        },
                    onClick = { onCastRunestone(element) },
                    modifier = Modifier.testTag("SpellBar_Slot_$suffix"),
                    cooldownLabelTestTag = "SpellBar_Cooldown_$suffix",
                )
            }
        }

        // The spellbook slot always follows the dynamic slots, with a fixed zero cooldown and no
        // badge.
        SpellBarSlot(
            glyph = "📖",
            shortLabel = "Book",
            accent = ClassicShellColors.brass,
            badge = null,
            dimmed = false,
            cooldownRemainingMs = 0L,
            cooldownFraction = 0f,
            auraActive = false,
            contentDescription = "Open spellbook and runes drawer",
            onClick = onOpenDrawer,
            modifier = Modifier.testTag("SpellRuneBar_OpenBook"),
        )

        // A plain Box rather than a SpellBarSlot, so the semantics block below must supply the
        // button role and label.
        Box(
            modifier =
                Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xCC161915))
                    .border(1.dp, ClassicShellColors.ironBright.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                    .semantics {
                        role = Role.Button
                        contentDescription = "Collapse spells and runes bar"
                    }
                    .clickable(onClick = onToggleExpanded)
                    .testTag("SpellRuneBar_Toggle"),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "▾",
                color = ClassicShellColors.mutedText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * One 48dp bar slot: glyph over short label, an optional corner badge, and a dimmed look when the
 * slot cannot be used. While cooling, a veil covers the slot and the remaining time sits at its
 * foot. With showCooldownWhenReady the foot keeps a readout when ready too: the badge text (the
 * rune count) moves there instead of the corner.
 */
@Composable
private fun SpellBarSlot(
    glyph: String,
    shortLabel: String,
    accent: Color,
    badge: String?,
    dimmed: Boolean,
    cooldownRemainingMs: Long,
    cooldownFraction: Float,
    auraActive: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cooldownLabelTestTag: String? = null,
    showCooldownWhenReady: Boolean = false,
    cooldownReadyTestTag: String? = null,
) {
    val cooling = cooldownRemainingMs > 0L
    val shape = RoundedCornerShape(4.dp)
    val border = when {
        auraActive -> accent
        cooling -> ClassicShellColors.warning.copy(alpha = 0.7f)
        dimmed -> ClassicShellColors.ironBright.copy(alpha = 0.4f)
        else -> accent.copy(alpha = 0.65f)
    }
    Box(
        modifier = modifier
            .size(48.dp)
            .clip(shape)
            .background(if (auraActive) accent.copy(alpha = 0.18f) else Color(0xCC161915))
            .border(if (auraActive) 2.dp else 1.dp, border, shape)
            .semantics {
                role = Role.Button
                this.contentDescription = contentDescription
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(glyph, color = if (dimmed) ClassicShellColors.mutedText else accent, fontSize = 15.sp, lineHeight = 16.sp)
            Text(
                text = shortLabel,
                color = if (dimmed) ClassicShellColors.mutedText else ClassicShellColors.text,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (badge != null && !showCooldownWhenReady) {
            Text(
                badge,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(Color(0xE6090B0A), RoundedCornerShape(bottomStart = 4.dp))
                    .padding(horizontal = 2.dp),
                color = if (dimmed) ClassicShellColors.mutedText else accent,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 9.sp,
                maxLines = 1,
            )
        }
        if (cooling) {
            // The veil darkens the share of the cooldown still remaining, from the bottom up.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(cooldownFraction.coerceIn(0f, 1f))
                    .background(Color(0xB8080A09)),
            )
        }
        val footLabel = if (cooling) formatCooldownLabel(cooldownRemainingMs) else badge?.takeIf { showCooldownWhenReady }
        val footTag = if (cooling) cooldownLabelTestTag else cooldownReadyTestTag
        if (footLabel != null) {
            Text(
                footLabel,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .then(if (footTag != null) Modifier.testTag(footTag) else Modifier),
                color = if (cooling) ClassicShellColors.warning else ClassicShellColors.text,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp,
                maxLines = 1,
            )
        }
    }
}
