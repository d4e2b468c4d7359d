/*
 * Draws the spell and rune HUD: a quick bar of pinned spells plus a runestone slot, a slide-in
 * spellbook drawer with Spells and Runes tabs, and a small rune-count overlay. Apart from local
 * press and tab state, these composables hold no state of their own. The caller passes the clock
 * (nowMs), aura expiry times, inventory and SpellRuneHudState, and every cast, pin, guess or open
 * action goes back out through callbacks. Each remaining time is an expiry minus nowMs, clamped at
 * zero, and the formatters below turn it into a label. Countdowns only advance when the caller
 * recomposes with a fresh nowMs.
 */
package com.ralvenia.client.ui.components.hud

import androidx.activity.compose.BackHandler
import androidx.compose.animation.*
import androidx.compose.animation.core.*
import androidx.compose.foundation.*
import androidx.compose.foundation.interaction.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.SpellDefinition
import com.ralvenia.client.game.SpellRuneCatalog
import com.ralvenia.client.game.SpellRuneHudState
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.rememberUiTextures
import kotlin.math.ceil

/**
 * Gives each element the accent used for glyphs, slot borders, badges and the cooldown progress
 * bar. A null element, such as the runestone slot before any guess is chosen, falls back to the
 * shared rune colour.
 */
internal fun elementAccent(element: Element?): Color = when (element) {
    Element.FIRE -> Color(0xFFE6784A)
    Element.WATER -> Color(0xFF5FAFD6)
    Element.EARTH -> Color(0xFF8CB060)
    Element.AIR -> Color(0xFFC2D4DB)
    Element.LIGHT -> Color(0xFFFFD875)
    Element.SHADOW -> Color(0xFFA782D6)
    null -> ClassicShellColors.rune
}

/**
 * Both the quick bar and the spellbook cards read owned counts through this one helper. A null
 * rune item type is forwarded unchanged to the catalog.
 */
internal fun ownedRuneCount(inventory: InventoryState, runeItemType: String?): Int =
    SpellRuneCatalog.ownedRuneCount(inventory, runeItemType)

/**
 * Always rounds up and never shows less than one second. For example, 2500 ms gives ceil(2.5) = 3
 * and so "3s", while 0 or 1 ms both give "1s". A timer that has not quite finished therefore never
 * reads "0s".
 */
internal fun formatSeconds(ms: Long): String = "${ceil(ms / 1000.0).toInt().coerceAtLeast(1)}s"

/** Timer readout — sub-10s shows one decimal, longer waits show whole seconds. */
internal fun formatCooldownLabel(ms: Long): String {
    // Zero or negative time returns an empty label, but the cooldown veil only calls this while
    // the remaining time is positive.
    if (ms <= 0L) return ""
    if (ms < 10_000L) {
        // Rounds up to tenths of a second, then splits the result into whole and decimal digits.
        // For example, 2340 ms gives ceil(23.4) = 24 and so "2.4s", and 1 ms gives "0.1s". At 9950
        // ms, ceil(99.5) = 100, which reads "10.0s" just before the switch to whole seconds.
        val deciseconds = ceil(ms / 100.0).toInt().coerceAtLeast(1)
        return "${deciseconds / 10}.${deciseconds % 10}s"
    }
    // From ten seconds up, the label uses whole seconds rounded up, so 10001 ms reads "11s".
    return formatSeconds(ms)
}

/**
 * Bottom HUD bar with three stacked layers: a row of aura and status badges, a collapsed pair of
 * chips, and the expanded frame of spell slots. The barExpanded default is worked out from the
 * earlier parameters, so entering a combat zone forces the bar open even if the saved state is
 * collapsed, unless the caller passes its own value.
 */
@Composable
fun SpellRuneQuickBar(
    hudState: SpellRuneHudState,
    inventory: InventoryState,
    inWorld: Boolean,
    nowMs: Long,
    lightUntilMs: Long,
    wardUntilMs: Long,
    onCastSpell: (SpellDefinition) -> Unit,
    onCastRunestone: (Element?) -> Unit,
    onToggleExpanded: () -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    inCombatZone: Boolean = false,
    barExpanded: Boolean = hudState.barExpanded || inCombatZone,
    runestoneCooldownUntilMs: Long = 0L
) {
    val textures = rememberUiTextures()
    // Remaining aura time is clamped so an expired aura reads as zero rather than negative. The
    // badge checks below rely on that.
    val light = (lightUntilMs - nowMs).coerceAtLeast(0L)
    val ward = (wardUntilMs - nowMs).coerceAtLeast(0L)
    // The runestone countdown and its sweep fraction both come from hudState, using the expiry
    // passed in, inWorld and the same nowMs. This keeps the label and the veil in step.
    val rsCooldownMs = hudState.effectiveRunestoneCooldownRemainingMs(runestoneCooldownUntilMs, inWorld, nowMs)
    val rsCooldownFraction = hudState.effectiveRunestoneCooldownFraction(runestoneCooldownUntilMs, inWorld, nowMs)
    // The badge row only exists when there is something to show: offline preview mode, a running
    // aura, or combat. Otherwise it shrinks away, and the column spacing does not leave an empty
    // gap.
    val buffBadgesVisible = !inWorld || light > 0L || ward > 0L || inCombatZone

    // The expanded bar rises from half its own height while growing upward from the bottom edge
    // and fading in. The exit uses shorter durations, so closing feels quicker than opening.
    val slideEnter = slideInVertically(tween(260, easing = FastOutSlowInEasing)) { it / 2 } +
        expandVertically(tween(260, easing = FastOutSlowInEasing), expandFrom = Alignment.Bottom) +
        fadeIn(tween(200))
    val slideExit = slideOutVertically(tween(200, easing = FastOutSlowInEasing)) { it / 2 } +
        shrinkVertically(tween(200, easing = FastOutSlowInEasing), shrinkTowards = Alignment.Bottom) +
        fadeOut(tween(150))

    Column(
        modifier = modifier.testTag("SpellRuneBar"),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Badges expand from and shrink toward the bottom, so the bar underneath stays anchored
        // while the row appears or disappears.
        AnimatedVisibility(
            visible = buffBadgesVisible,
            enter = fadeIn(tween(180)) + expandVertically(expandFrom = Alignment.Bottom),
            exit = fadeOut(tween(140)) + shrinkVertically(shrinkTowards = Alignment.Bottom)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The PREVIEW badge marks out-of-world mode, where casts count as previews.
                if (!inWorld) {
                    AuraPill("PREVIEW", ClassicShellColors.rune, Modifier.testTag("SpellRuneBar_OfflineBadge"))
                }
                if (inCombatZone) {
                    AuraPill(
                        "⚔ Combat",
                        Color(0xFFE6784A),
                        Modifier.testTag("SpellRuneBar_CombatBadge")
                    )
                }
                if (light > 0L) {
                    AuraPill(
                        "✦ Light ${formatSeconds(light)}",
                        Color(0xFFFFD875),
                        Modifier.testTag("SpellRuneBar_AuraLight")
                    )
                }
                if (ward > 0L) {
                    AuraPill(
                        "◇ Ward ${formatSeconds(ward)}",
                        ClassicShellColors.rune,
                        Modifier.testTag("SpellRuneBar_AuraWard")
                    )
                }
            }
        }

        // Collapsed: expand toggle plus spellbook shortcut.
        AnimatedVisibility(
            visible = !barExpanded,
            enter = fadeIn(tween(180)) + slideInVertically(tween(220, easing = FastOutSlowInEasing)) { it / 3 },
            exit = fadeOut(tween(120)) + slideOutVertically(tween(160, easing = FastOutSlowInEasing)) { it / 3 }
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                BarControlChip(
                    label = "✦ Spells ▴",
                    contentDescription = "Expand spells and runes bar",
                    onClick = onToggleExpanded,
                    modifier = Modifier.testTag("SpellRuneBar_Toggle")
                )
                BarControlChip(
                    label = "Book",
                    contentDescription = "Open spellbook and runes drawer",
                    onClick = onOpenDrawer,
                    modifier = Modifier.testTag("SpellRuneBar_OpenBook"),
                    color = ClassicShellColors.brass
                )
            }
        }

        // This block and the collapsed row above use opposite visibility flags. Toggling
        // barExpanded therefore cross-animates between the two chips and the full frame.
        AnimatedVisibility(
            visible = barExpanded,
            enter = slideEnter,
            exit = slideExit
        ) {
            // BoxWithConstraints supplies maxWidth, so the frame is capped at the space the parent
            // actually offers instead of growing past it.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                WindowFrame(
                    frame = "panel_frame",
                    modifier = Modifier
                        .widthIn(max = maxWidth)
                        .testTag("SpellRuneQuickBar")
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(if (compact) 3.dp else 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Renders one slot per pinned spell, in hudState order. The cooldown here
                        // is the offline cooldown tracked by hudState for that spell.
                        hudState.pinnedIds.mapNotNull(SpellRuneCatalog::spellById).forEach { spell ->
                            val owned = ownedRuneCount(inventory, spell.runeItemType)
                            val cooldownMs = hudState.remainingCooldownMs(spell.id, nowMs)
                            // A slot is greyed out only when it is in the world, the spell is not
                            // preview-only, the spell names a rune item, and none are owned.
                            // Preview spells and offline mode never require runes. The fraction
                            // passed on is remaining over total: 3000 ms left of a 12000 ms
                            // cooldown gives 0.25. The cooldownMs > 0 guard avoids dividing by
                            // zero for spells that have no cooldown.
                            val needsRune = inWorld && !spell.previewOnly && spell.runeItemType != null && owned == 0
                            QuickSpellSlot(
                                glyph = spell.glyph,
                                name = spell.name,
                                accent = elementAccent(spell.element),
                                badge = if (spell.previewOnly) "P" else null,
                                disabled = needsRune,
                                cooldownRemainingMs = cooldownMs,
                                cooldownFraction = if (spell.cooldownMs > 0) cooldownMs.toFloat() / spell.cooldownMs else 0f,
                                active = false,
                                contentDescription = "Cast ${spell.name}",
                                onClick = { onCastSpell(spell) },
                                modifier = Modifier.testTag("SpellRuneBar_Spell_${spell.id}"),
                                testTag = "SpellRuneBar_Cooldown_${spell.id}"
                            )
                        }
                        // The runestone slot casts with whatever element is currently guessed.
                        // With no guess it is muted, shows the fallback accent and loses emphasis.
                        // A tap still calls onCastRunestone, passing null.
                        val guess = hudState.selectedGuess
                        QuickSpellSlot(
                            glyph = "◈",
                            name = "Rune",
                            accent = elementAccent(guess),
                            badge = "G",
                            disabled = guess == null,
                            cooldownRemainingMs = rsCooldownMs,
                            cooldownFraction = rsCooldownFraction,
                            active = false,
                            contentDescription = "Cast runestone",
                            onClick = { onCastRunestone(guess) },
                            modifier = Modifier.testTag("SpellRuneBar_Runestone"),
                            emphasized = guess != null,
                            badgeTestTag = "SpellRuneBar_Badge_G"
                        )
                        // The collapse chip calls the same toggle as the collapsed "Spells" chip.
                        // Which direction it goes depends on the caller flipping barExpanded.
                        BarControlChip(
                            label = "▾",
                            contentDescription = "Collapse spells and runes bar",
                            onClick = onToggleExpanded,
                            modifier = Modifier.testTag("SpellRuneBar_Collapse")
                        )
                        BarControlChip(
                            label = "Book",
                            contentDescription = "Open spellbook and runes drawer",
                            onClick = onOpenDrawer,
                            modifier = Modifier.testTag("SpellRuneBar_OpenBookExpanded"),
                            color = ClassicShellColors.brass
                        )
                    }
                }
            }
        }
    }
}

/**
 * Small rounded label used for status and aura badges. Its text colour and border share one
 * colour, with the border softened by alpha.
 */
@Composable
private fun AuraPill(label: String, color: Color, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xD90E110E))
            .border(1.dp, color.copy(alpha = 0.75f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(label, color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Light and Ward rune counts side by side; each muted when empty. */
@Composable
fun RuneResourceOverlay(
    lightRunes: Int,
    wardRunes: Int,
    modifier: Modifier = Modifier
) {
    // A count of zero, or below zero, switches that half of the overlay to the muted text colour.
    // The counts themselves are still shown, formatted by the catalog.
    val lightColor = if (lightRunes > 0) Color(0xFFFFD875) else ClassicShellColors.mutedText
    val wardColor = if (wardRunes > 0) ClassicShellColors.rune else ClassicShellColors.mutedText
    val pillShape = RoundedCornerShape(4.dp)
    Row(
        modifier = modifier
            .clip(pillShape)
            .background(Color(0xE6090B0A))
            .border(0.75.dp, ClassicShellColors.ironBright.copy(alpha = 0.75f), pillShape)
            .padding(horizontal = 3.dp, vertical = 1.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "✦${SpellRuneCatalog.formatRuneCount(lightRunes)}",
            color = lightColor,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 9.sp,
            maxLines = 1
        )
        Text(
            "◇${SpellRuneCatalog.formatRuneCount(wardRunes)}",
            color = wardColor,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 9.sp,
            maxLines = 1
        )
    }
}

/**
 * Text chip that acts as a button for expanding, collapsing and opening the book. The 48 dp
 * minimum height keeps it a usable touch target even though the label is small.
 */
@Composable
private fun BarControlChip(
    label: String,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = ClassicShellColors.rune
) {
    // Modifier order matters here. Clipping comes before background so the fill is rounded.
    // Semantics give the chip a button role and a spoken description in place of the glyph label.
    // Padding comes after clickable so the whole padded area responds to taps.
    Box(
        modifier = modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(5.dp))
            .background(Color(0xE0141714))
            .border(1.dp, color.copy(alpha = 0.75f), RoundedCornerShape(5.dp))
            .semantics {
                this.contentDescription = contentDescription
                role = Role.Button
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color = ClassicShellColors.text,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * Quick-bar spell slot (glyph + 6-char name + optional corner badge), with a per-slot
 * cooldown veil and a press micro-interaction.
 */
@Composable
private fun QuickSpellSlot(
    glyph: String,
    name: String,
    accent: Color,
    badge: String?,
    disabled: Boolean,
    cooldownRemainingMs: Long,
    cooldownFraction: Float,
    active: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
    emphasized: Boolean = false,
    badgeTestTag: String? = null
) {
    // One remembered interaction source is shared by clickable and the pressed-state collector. It
    // has to survive recomposition, or a press would be lost mid-gesture.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val cooling = cooldownRemainingMs > 0L
    val fraction = cooldownFraction.coerceIn(0f, 1f)

    // Border colour is chosen in priority order: cooling wins over active, then pressed, then
    // disabled. A slot on cooldown therefore shows no brass press border, although the 1 px press
    // offset still applies.
    val border = when {
        cooling -> ClassicShellColors.warning.copy(alpha = 0.7f)
        active -> accent
        pressed -> ClassicShellColors.brass
        disabled -> ClassicShellColors.stoneLight.copy(alpha = 0.5f)
        else -> accent.copy(alpha = 0.65f)
    }
    val innerFill = if (active) {
        accent.copy(alpha = 0.18f)
    } else {
        Color(0xE6141713)
    }
    // A "P" (preview) badge is always shown in the warning colour, even on a disabled slot.
    // Otherwise disabled mutes the badge and emphasized tints it with the accent.
    val badgeColor = when {
        badge == "P" -> ClassicShellColors.warning
        disabled -> ClassicShellColors.mutedText
        emphasized -> accent
        else -> ClassicShellColors.text
    }

    // The ripple is switched off (indication = null), so the only press feedback is the border
    // change and the one-pixel shift of the content. The disabled flag only changes colours; the
    // click handler still runs, and the callback decides what a tap on a muted slot does.
    Box(
        modifier = modifier
            .size(48.dp)
            .clip(RoundedCornerShape(5.dp))
            .background(innerFill)
            .border(if (active) 2.dp else 1.dp, border, RoundedCornerShape(5.dp))
            .semantics {
                this.contentDescription = contentDescription
                role = Role.Button
            }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // While pressed, the glyph and name move 1 px right and down. The outer box and its border
        // stay put, which gives a pressed-in look.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .offset { if (pressed) IntOffset(1, 1) else IntOffset.Zero }
                .padding(2.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = glyph,
                color = if (disabled) ClassicShellColors.mutedText else accent,
                fontSize = 15.sp,
                lineHeight = 16.sp
            )
            // Names are cut to six characters before display, and the ellipsis only applies if
            // those six still overflow the 48 dp slot.
            Text(
                text = name.take(6),
                color = if (disabled) ClassicShellColors.mutedText else ClassicShellColors.text,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 10.sp
            )
        }
        if (badge != null) {
            // Outline: pending badge warns, emphasized badges follow the accent unless disabled.
            val badgeOutline = when {
                badge == "P" -> ClassicShellColors.warning.copy(alpha = 0.55f)
                emphasized && !disabled -> accent.copy(alpha = 0.7f)
                emphasized -> ClassicShellColors.stoneLight.copy(alpha = 0.45f)
                else -> Color.Transparent
            }
            // The badge sits in the top-right corner, with rounded corners only on the top-end and
            // bottom-start sides so it tucks against the slot edge. The background is drawn before
            // padding so the fill covers the padded area. A transparent outline means no border
            // modifier is added at all, and the optional test tag is attached last.
            val badgeShape = RoundedCornerShape(topEnd = 4.dp, bottomStart = 4.dp)
            val badges = Modifier
                .align(Alignment.TopEnd)
                .background(Color(0xE6090B0A), badgeShape)
                .then(
                    if (badgeOutline != Color.Transparent) {
                        Modifier.border(0.75.dp, badgeOutline, badgeShape)
                    } else {
                        Modifier
                    }
                )
                .padding(
                    horizontal = if (emphasized) 3.dp else 2.dp,
                    vertical = 0.5.dp
                )
                .then(if (badgeTestTag != null) Modifier.testTag(badgeTestTag) else Modifier)
            Text(
                badge,
                modifier = badges,
                color = badgeColor,
                fontSize = if (emphasized) 9.sp else 8.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp,
                maxLines = 1
            )
        }

        // Countdown veil: radial sweep, thin bottom progress bar and remaining-time label.
        if (cooling) {
            // The countdown test tag, when given, is attached only to this veil. Tests can
            // therefore find it only while the slot is cooling.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
                contentAlignment = Alignment.Center
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    // Sweep radius is 1.45× the longer side so the arc covers every corner.
                    val r = size.maxDimension * 1.45f
                    // Centres an r-by-r square on the slot so the arc's centre is the slot's
                    // centre. For example, in a 48×48 px slot, r is 69.6 and topLeft is (-10.8,
                    // -10.8). The outer clip trims the overhang to the rounded slot.
                    val tl = Offset((size.width - r) / 2f, (size.height - r) / 2f)
                    drawRect(Color(0x55080A09))
                    // The arc starts at 12 o'clock (-90°) and sweeps clockwise by fraction × 360°,
                    // so 0.25 darkens a quarter. Because fraction is the share still remaining,
                    // the dark wedge shrinks as the cooldown runs out, on top of a lighter
                    // full-slot dim.
                    drawArc(
                        color = Color(0xB8080A09),
                        startAngle = -90f,
                        sweepAngle = fraction * 360f,
                        useCenter = true,
                        topLeft = tl,
                        size = Size(r, r)
                    )
                    // A 3 dp strip along the bottom: a dark track is drawn first, then an accent
                    // fill of width × fraction. The fill therefore shortens from the right as time
                    // passes.
                    val barH = 3.dp.toPx()
                    drawRect(Color(0x66000000), Offset(0f, size.height - barH), Size(size.width, barH))
                    drawRect(
                        accent.copy(alpha = 0.95f),
                        Offset(0f, size.height - barH),
                        Size(size.width * fraction, barH)
                    )
                }
                // The remaining-time label is stacked over the canvas, centred in the slot. It
                // shows tenths of a second below ten seconds.
                Text(
                    formatCooldownLabel(cooldownRemainingMs),
                    color = ClassicShellColors.warning,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Full-screen spellbook overlay with a dimming scrim, a framed panel, aura badges, a feedback line
 * and two tabs. Spells lists every catalog spell as a card; Runes offers element guesses, the
 * runestone cast and the pack-runes shortcut.
 */
@Composable
fun SpellRuneDrawer(
    open: Boolean,
    portrait: Boolean,
    hudState: SpellRuneHudState,
    inventory: InventoryState,
    inWorld: Boolean,
    nowMs: Long,
    lightUntilMs: Long,
    wardUntilMs: Long,
    liveFeedback: String,
    safeInsets: PaddingValues,
    onCastSpell: (SpellDefinition) -> Unit,
    onSelectGuess: (Element) -> Unit,
    onCastRunestone: (Element?) -> Unit,
    onTogglePin: (String) -> Unit,
    onOpenPackRunes: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    runestoneCooldownUntilMs: Long = 0L
) {
    // The back handler is only active while the drawer is open, so system back closes the drawer
    // first and otherwise passes through to other handlers.
    BackHandler(enabled = open, onBack = onClose)
    // The tab index (0 = Spells, 1 = Runes) lives outside AnimatedVisibility. It therefore
    // survives closing and reopening the drawer, as long as this composable stays in the
    // composition.
    var activeTab by remember { mutableIntStateOf(0) }
    // In portrait the panel rises from half its height. In landscape it slides in from one full
    // width to the right, matching the panel's right-edge anchor.
    AnimatedVisibility(
        visible = open,
        modifier = modifier.fillMaxSize(),
        enter = fadeIn(tween(200)) + if (portrait) {
            slideInVertically(tween(260, easing = FastOutSlowInEasing)) { it / 2 }
        } else {
            slideInHorizontally(tween(260, easing = FastOutSlowInEasing)) { it }
        },
        exit = fadeOut(tween(150)) + if (portrait) {
            slideOutVertically(tween(200, easing = FastOutSlowInEasing)) { it / 2 }
        } else {
            slideOutHorizontally(tween(200, easing = FastOutSlowInEasing)) { it }
        }
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .padding(safeInsets)
                .testTag("SpellRuneDrawer")
        ) {
            // Scrim: tapping outside the panel closes the drawer.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color(0x99000000))
                    .clickable(onClick = onClose)
            )
            // Portrait anchors the panel at the bottom, fills the width up to 560 dp and takes 84%
            // of the height. Landscape pins a fixed 380 dp column to the right edge at full
            // height. In both cases the padding comes after sizing, so it is taken from inside
            // that box. The scrim is declared first, so the panel is stacked above it.
            WindowFrame(
                frame = "panel_frame",
                modifier = if (portrait) {
                    Modifier
                        .align(Alignment.BottomCenter)
                        .widthIn(max = 560.dp)
                        .fillMaxWidth()
                        .fillMaxHeight(0.84f)
                        .padding(8.dp)
                } else {
                    Modifier
                        .align(Alignment.CenterEnd)
                        .width(380.dp)
                        .fillMaxHeight()
                        .padding(8.dp)
                }
            ) {
                // Remaining times are computed the same way as on the quick bar, so both views
                // show matching countdowns for the same nowMs.
                val lightRemaining = (lightUntilMs - nowMs).coerceAtLeast(0L)
                val wardRemaining = (wardUntilMs - nowMs).coerceAtLeast(0L)
                val runestoneRemaining =
                    hudState.effectiveRunestoneCooldownRemainingMs(runestoneCooldownUntilMs, inWorld, nowMs)
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Spellbook", color = windowGold, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        PixelButton(
                            label = "Close",
                            onClick = onClose,
                            modifier = Modifier.testTag("SpellRuneDrawer_Close")
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (lightRemaining > 0L) {
                            AuraPill("✦ Light ${formatSeconds(lightRemaining)}", Color(0xFFFFD875))
                        }
                        if (wardRemaining > 0L) {
                            AuraPill("◇ Ward ${formatSeconds(wardRemaining)}", ClassicShellColors.rune)
                        }
                    }
                    // A blank feedback string takes no space instead of leaving an empty line.
                    if (liveFeedback.isNotBlank()) {
                        Text(liveFeedback, color = windowText, fontSize = 11.sp)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        PixelButton(
                            label = "Spells",
                            onClick = { activeTab = 0 },
                            modifier = Modifier
                                .weight(1f)
                                .testTag("SpellRuneDrawer_Tab_Spells")
                        )
                        PixelButton(
                            label = "Runes",
                            onClick = { activeTab = 1 },
                            modifier = Modifier
                                .weight(1f)
                                .testTag("SpellRuneDrawer_Tab_Runes")
                        )
                    }
                    // The tab content takes all remaining height and scrolls. A single remembered
                    // scroll state serves both tabs, so the scroll offset carries over when
                    // switching between them.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        if (activeTab == 0) {
                            // Every catalog spell gets a card, not just the pinned ones. Pinned
                            // status is matched by id against hudState's pinned list.
                            SpellRuneCatalog.SPELLS.forEach { spell ->
                                SpellCard(
                                    definition = spell,
                                    ownedCount = ownedRuneCount(inventory, spell.runeItemType),
                                    inWorld = inWorld,
                                    pinned = hudState.isPinned(spell.id),
                                    cooldownRemainingMs = hudState.remainingCooldownMs(spell.id, nowMs),
                                    onCast = { onCastSpell(spell) },
                                    onTogglePin = { onTogglePin(spell.id) }
                                )
                            }
                        } else {
                            // One guess button per Element, in declaration order. Selecting one
                            // only reports the choice; the highlighted guess comes from hudState.
                            Element.entries.forEach { element ->
                                PixelButton(
                                    label = SpellRuneCatalog.elementLabel(element),
                                    onClick = { onSelectGuess(element) },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .testTag("SpellRuneDrawer_Guess_${element.name}")
                                )
                            }
                            // Disabled while the runestone cooldown runs, with a rounded-up wait
                            // label instead of "Cast runestone". When tapped, it casts with the
                            // guess currently held in hudState, which may be null.
                            PixelButton(
                                label = if (runestoneRemaining > 0L) {
                                    "Wait ${formatSeconds(runestoneRemaining)}"
                                } else {
                                    "Cast runestone"
                                },
                                onClick = { onCastRunestone(hudState.selectedGuess) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("SpellRuneDrawer_CastRunestone"),
                                enabled = runestoneRemaining <= 0L
                            )
                            PixelButton(
                                label = "Pack runes",
                                onClick = onOpenPackRunes,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("SpellRuneDrawer_PackRunes")
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One spellbook row: glyph, name, an element and cooldown subtitle, a description, and Cast and
 * Pin buttons. A pinned spell uses the selected row frame.
 */
@Composable
internal fun SpellCard(
    definition: SpellDefinition,
    ownedCount: Int,
    inWorld: Boolean,
    pinned: Boolean,
    cooldownRemainingMs: Long,
    onCast: () -> Unit,
    onTogglePin: () -> Unit
) {
    val accent = elementAccent(definition.element)
    // Uses the same rune rule as the quick bar: only in-world, non-preview spells that name a rune
    // item and own none are blocked.
    val needsRune = inWorld && !definition.previewOnly && definition.runeItemType != null && ownedCount == 0
    val cooling = cooldownRemainingMs > 0L
    WindowFrame(
        frame = if (pinned) "list_row_selected" else "list_row",
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(definition.glyph, color = accent, fontSize = 18.sp)
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = definition.name,
                            color = windowGold,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = buildString {
                                append(SpellRuneCatalog.elementLabel(definition.element))
                                append(" · ")
                                // Whole seconds are found by integer division, which rounds down:
                                // 12500 ms shows "12s cd" and 800 ms shows "0s cd".
                                append("${definition.cooldownMs / 1000}s cd")
                                // The owned count only appears when the rune actually gates
                                // casting, which is the same condition under which needsRune can
                                // be true.
                                if (!definition.previewOnly && inWorld && definition.runeItemType != null) {
                                    append(" · Owned: $ownedCount")
                                }
                            },
                            color = ClassicShellColors.mutedText,
                            fontSize = 10.sp
                        )
                    }
                }
                if (definition.previewOnly) {
                    AuraPill("Preview only", ClassicShellColors.warning)
                }
            }
            Text(
                text = definition.description,
                color = windowText,
                fontSize = 11.sp,
                lineHeight = 14.sp
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label follows priority: a running cooldown beats "Need rune", then
                // preview-only, then offline "Preview cast", then "Cast". Only cooldown and a
                // missing rune disable the button, so preview spells stay castable. The primary
                // style is dropped for preview-only spells and for spells that need a rune.
                PixelButton(
                    label = when {
                        cooling -> "Wait ${formatSeconds(cooldownRemainingMs)}"
                        needsRune -> "Need rune"
                        definition.previewOnly -> "Preview"
                        !inWorld -> "Preview cast"
                        else -> "Cast"
                    },
                    onClick = onCast,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("SpellDrawer_Cast_${definition.id}"),
                    enabled = !cooling && !needsRune,
                    primary = !definition.previewOnly && !needsRune
                )
                // The fixed 96 dp width leaves the weighted Cast button the rest of the row. The
                // button only reports the toggle; the Pin or Unpin label follows the pinned value
                // passed in.
                PixelButton(
                    label = if (pinned) "Unpin" else "Pin",
                    onClick = onTogglePin,
                    modifier = Modifier
                        .width(96.dp)
                        .testTag("SpellDrawer_Pin_${definition.id}")
                )
            }
        }
    }
}
