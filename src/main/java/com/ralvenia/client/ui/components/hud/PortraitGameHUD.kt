/*
 * Builds the portrait in-game HUD, which has two overlays inside one inset-padded box. A top row
 * holds the player card, the quest chip, the minimap and the map name, and a bottom dock stacks
 * the chat transcript, the feed line, the spell bar, quick items and the action controls.
 * PortraitGameHUD reads its size once through BoxWithConstraints and turns it into compact-width
 * and compact-height flags, which change the dock padding and how much transcript is shown.
 * Callbacks and flags pass straight down to child composables, so this file keeps no game state of
 * its own. The button helpers keep their pressed state in a remembered MutableInteractionSource,
 * which swaps frame textures and shifts content one pixel instead of drawing a ripple, and all
 * pixel art goes through PortraitArt's whole-number scaling.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.ChatEntry
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.ui.theme.ClassicResourceBar
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.UiTextures
import com.ralvenia.client.ui.theme.rememberUiTextures
import kotlin.math.min

// ============================================================
// Portrait game HUD
// ============================================================

private val Ivory   = Color(0xFFF0E7D0)
private val Gold    = Color(0xFFD4B878)

/**
 * Portrait-optimized game HUD.
 */
@Composable
fun PortraitGameHUD(
    playerName: String?,
    me: PlayerPublic?,
    mapData: MapData?,
    mapName: String,
    objective: String,
    questProgress: Float?,
    feedText: String?,
    markers: List<Pair<Int, Int>>,
    primary: HudPrimaryDecision,
    attackEnabled: Boolean,
    onGuide: () -> Unit,
    onPack: () -> Unit,
    onRune: () -> Unit,
    onPrimary: () -> Unit,
    onAttack: () -> Unit,
    onMenu: () -> Unit,
    dpad: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
    quickItems: @Composable (Modifier, row: Int) -> Unit = { _, _ -> },
    onChat: (() -> Unit)? = null,
    onNearby: (() -> Unit)? = null,
    recentConversation: List<ChatEntry> = emptyList(),
    onDockHeightChanged: (Int) -> Unit = {},
    padding: PaddingValues = WindowInsets.safeDrawing.asPaddingValues(),
    runeEnabled: Boolean = true,
    onOpenMap: (() -> Unit)? = null,
    questSteps: Pair<Int, Int>? = null,
    forceAttackPressed: Boolean = false,
    onOpenCharacter: (() -> Unit)? = null,
    onOpenQuest: (() -> Unit)? = null,
    spellBar: @Composable (Modifier) -> Unit = {},
    lumenRuneCount: Int? = null,
    aegisRuneCount: Int? = null,
) {
    // One texture set serves the whole HUD; several frames are nullable and fall back to
    // panelFrame further down.
    val ui = rememberUiTextures()
    // The padding comes before the constraints are read, so maxWidth and maxHeight measure the
    // area inside the safe-drawing insets, and both overlays align within that area.
    BoxWithConstraints(modifier.fillMaxSize().padding(padding).testTag("PortraitHud")) {
        // For example, a 360dp-wide area is under 376dp, so compactWidth is true and the dock
        // content padding drops from 8dp to 4dp.
        val compactWidth = maxWidth < 376.dp
        // When the height is compact, the transcript shows only its latest entry, which leaves
        // vertical room for the dock.
        val compactHeight = maxHeight < 600.dp
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The left column takes 64% of the row's width and the minimap column gets what
            // remains after the 8dp gap. With a 344dp row, for example, the cards get about 220dp.
            Column(
                modifier = Modifier.fillMaxWidth(0.64f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // hudPanelFrame is nullable, so the generic panel frame stands in when it is
                // absent.
                val cardFrame = ui.hudPanelFrame ?: ui.panelFrame
                NineSliceBox(
                    cardFrame,
                    ui.hudPanelSlice.takeIf { ui.hudPanelFrame != null } ?: ui.panelSlice,
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(onOpenCharacter?.let {
                            // Semantics and click handling are only added when a callback exists;
                            // otherwise the `?: Modifier` keeps the chain unchanged and the card
                            // cannot be tapped.
                            Modifier
                                .semantics { contentDescription = "Open character" }
                                .clickable(onClick = it)
                        } ?: Modifier)
                        .testTag("PortraitHud_PlayerCard"),
                    contentPadding = PaddingValues(8.dp),
                    fillCenter = true,
                ) {
                    PlayerCardContent(playerName, me, questProgress)
                }
                // The 48dp minimum height keeps the quest chip a usable touch target even when the
                // objective text is short.
                NineSliceBox(
                    ui.hudChipFrame,
                    ui.hudChipSlice,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .then(onOpenQuest?.let {
                            // This follows the same pattern as the player card: the quest chip is
                            // tappable only when onOpenQuest is supplied.
                            Modifier
                                .semantics { contentDescription = "Open quest detail" }
                                .clickable(onClick = it)
                        } ?: Modifier)
                        .testTag("PortraitHud_Quest"),
                    contentPadding = PaddingValues(7.dp),
                    propagateMinConstraints = true,
                    fillCenter = true,
                ) {
                    QuestContent(ui, objective, questSteps)
                }
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                HudMiniMap(
                    me,
                    mapData,
                    markers,
                    false,
                    null,
                    onOpenMap,
                    Modifier.testTag("PortraitHud_Minimap"),
                    Ivory,
                    true,
                )
                NineSliceBox(
                    ui.hudChipFrame,
                    ui.hudChipSlice,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    fillCenter = true,
                ) {
                    MapNameContent(mapName)
                }
            }
        }
        // The dock is anchored to the bottom and capped at 600dp on wide screens. onSizeChanged
        // reports its height in pixels each time it is remeasured, for example when a feed line
        // appears or disappears, so the caller can track how much screen the dock covers.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .widthIn(max = 600.dp)
                .fillMaxWidth()
                .onSizeChanged { onDockHeightChanged(it.height) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The transcript is only shown when a chat callback exists, and that callback is
            // passed in as its tap handler.
            if (onChat != null) {
                // takeLast(1) returns an empty list for an empty conversation, so compact screens
                // never fail on a missing entry.
                NearbyTranscript(
                    if (compactHeight) recentConversation.takeLast(1) else recentConversation,
                    onChat,
                    Modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp, bottom = 4.dp),
                )
            }
            // A null or blank feed string hides the line entirely. Otherwise the line has a fixed
            // 32dp height and ellipsizes to one line, so long messages cannot make the dock
            // taller.
            if (!feedText.isNullOrBlank()) {
                Text(
                    text = feedText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .background(Color(0xD9191916))
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                        .testTag("PortraitHud_Log"),
                    color = Ivory,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The default spellBar lambda ignores its modifier and draws nothing, so callers
            // without spells pay no layout cost.
            spellBar(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp))
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
                PortraitQuickRowContent(
                    onNearby = onNearby,
                    onChat = onChat,
                    textures = ui,
                    quickItems = quickItems,
                )
            }
            // dockFrame may be null, and then the generic panel frame is used instead.
            NineSliceBox(
                texture = ui.dockFrame ?: ui.panelFrame,
                slice = ui.dockSlice,
                contentPadding = PaddingValues(if (compactWidth) 4.dp else 8.dp),
                modifier = Modifier.fillMaxWidth().testTag("PortraitHud_Dock"),
                fillCenter = true,
            ) {
                // Every action callback, enabled flag and rune count is forwarded unchanged, so
                // the button behaviour is decided by DockBottomContent and by the caller.
                DockBottomContent(
                    compactWidth = compactWidth,
                    onGuide = onGuide,
                    ui = ui,
                    onPack = onPack,
                    primary = primary,
                    onPrimary = onPrimary,
                    onRune = onRune,
                    runeEnabled = runeEnabled,
                    attackEnabled = attackEnabled,
                    onAttack = onAttack,
                    onMenu = onMenu,
                    forceAttackPressed = forceAttackPressed,
                    dpad = dpad,
                    lumenRuneCount = lumenRuneCount,
                    aegisRuneCount = aegisRuneCount,
                )
            }
        }
    }
}

/**
 * The player card: name, health bar and, when known, a thin quest-progress line.
 */
@Composable
private fun PlayerCardContent(playerName: String?, me: PlayerPublic?, questProgress: Float?) {
    val ui = rememberUiTextures()
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            playerName ?: me?.name ?: "Adventurer",
            color = Gold,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        PlayerHealthBar(me)
        questProgress?.let { progress ->
            ClassicResourceBar(
                label = "Quest",
                progress = progress,
                frame = ui.hudXpFill ?: ui.mpFill,
                track = ui.hudBarTrack ?: ui.barTrack,
                slice = ui.hudBarSlice,
                modifier = Modifier.fillMaxWidth().testTag("PortraitHud_QuestProgress"),
                height = 3.dp,
            )
        }
    }
}

/**
 * The quest chip: the guide icon, the objective (or a placeholder when blank) and, when known, the
 * completed and total step counts.
 */
@Composable
private fun QuestContent(ui: UiTextures, objective: String, questSteps: Pair<Int, Int>?) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        PortraitArt(ui.iconGuide, Modifier.size(20.dp))
        Text(
            objective.ifBlank { "No objective" },
            modifier = Modifier.weight(1f),
            color = Ivory,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        questSteps?.let { (done, total) ->
            Text("$done/$total", color = Gold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The current map's name on one line under the minimap. */
@Composable
private fun MapNameContent(mapName: String) {
    Text(
        mapName,
        modifier = Modifier.widthIn(max = 104.dp).testTag("PortraitHud_MapName"),
        color = Ivory,
        fontSize = 11.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Recent nearby chat as "from: message" lines, one line each; tapping it opens the chat. An empty
 * conversation draws nothing.
 */
@Composable
private fun NearbyTranscript(entries: List<ChatEntry>, onChat: () -> Unit, modifier: Modifier = Modifier) {
    if (entries.isEmpty()) return
    Column(
        modifier
            .background(Color(0xB3090E15))
            .semantics { contentDescription = "Open chat" }
            .clickable(onClick = onChat)
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .testTag("PortraitHud_Transcript"),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        entries.forEach { entry ->
            Text(
                "${entry.from}: ${entry.message}",
                color = Ivory,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The dock's controls: the pad on the left, then Guide, Pack and Rune over the primary action,
 * Attack and Menu. The primary slot is left out while travelling, and the Rune slot shows the rune
 * counts when either is given.
 */
@Composable
private fun DockBottomContent(
    compactWidth: Boolean,
    onGuide: () -> Unit,
    ui: UiTextures,
    onPack: () -> Unit,
    primary: HudPrimaryDecision,
    onPrimary: () -> Unit,
    onRune: () -> Unit,
    runeEnabled: Boolean,
    attackEnabled: Boolean,
    onAttack: () -> Unit,
    onMenu: () -> Unit,
    forceAttackPressed: Boolean,
    dpad: @Composable (Modifier) -> Unit,
    lumenRuneCount: Int?,
    aegisRuneCount: Int?,
) {
    val gap = if (compactWidth) 2.dp else 6.dp
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        dpad(Modifier)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.End,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                PortraitSlot("Guide", "Talk to the guide", onGuide, icon = ui.iconGuide)
                PortraitSlot("Pack", "Open pack", onPack, icon = ui.iconBag)
                Box {
                    PortraitSlot("Rune", "Cast the Rookguard runestone", onRune, enabled = runeEnabled, icon = ui.iconRune)
                    if (lumenRuneCount != null || aegisRuneCount != null) {
                        RuneResourceOverlay(
                            lightRunes = lumenRuneCount ?: 0,
                            wardRunes = aegisRuneCount ?: 0,
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = 36.dp)
                                .testTag("PortraitHud_Rune_Counts"),
                        )
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                if (primary.kind != HudPrimaryKind.TRAVELLING) {
                    PortraitSlot(primary.label, "Primary action ${primary.label}", onPrimary, enabled = primary.enabled)
                }
                PortraitSlot("Attack", "Attack", onAttack, enabled = attackEnabled, forcePressed = forceAttackPressed)
                PortraitSlot("Menu", "Open actions menu", onMenu)
            }
        }
    }
}

/**
 * Renders nothing for a null player. When health data is missing it shows only a status word;
 * otherwise it draws a dark track, a red fill and a centred label.
 */
@Composable
fun PlayerHealthBar(player: PlayerPublic?) {
    if (player == null) return
    val h = player.health
    // Without health numbers only the DEAD status is distinguished, as "Fallen"; any other status
    // reads "Alive".
    if (h == null) {
        Text(
            if (player.status == PlayerStatus.DEAD) "Fallen" else "Alive",
            color = Ivory,
            fontSize = 11.sp,
            lineHeight = 12.sp,
        )
        return
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 16.dp)
            .background(Color(0xFF171411)),
        contentAlignment = Alignment.TopStart,
    ) {
        // This wrapper matches the track's size, so the fraction below is taken of the full track
        // width and not of the label's width.
        Box(
            Modifier
                .matchParentSize()
        ) {
            // The red fill is proportional: a fraction of 0.25 covers a quarter of the track
            // width.
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(h.fraction)
                    .background(Color(0xFF913C39))
            )
        }
        // Box draws its children in order, so the label placed last sits on top of the fill.
        Text(
            h.label,
            color = Ivory,
            fontSize = 11.sp,
            lineHeight = 12.sp,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}

/**
 * A 48dp round action slot with a caption underneath. The ring texture shows whether the slot is
 * disabled or pressed, and either the icon or a short label is drawn inside it.
 */
@Composable
private fun PortraitSlot(label: String, desc: String, onClick: () -> Unit, enabled: Boolean = true, icon: ImageBitmap? = null, forcePressed: Boolean = false) {
    val ui = rememberUiTextures()
    // The interaction source is remembered so the pressed state survives recomposition. Because
    // indication is null, the texture swap is the only press feedback; forcePressed holds that look.
    val interaction = remember { MutableInteractionSource() }
    val pressed = interaction.collectIsPressedAsState().value || forcePressed
    // The ring and its caption form one touch target.
    Column(
        Modifier
            .semantics { contentDescription = desc }
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Disabled is checked before pressed, so a disabled slot always shows the disabled
            // ring.
            PortraitArt(
                when {
                    !enabled -> ui.hudActionRingDisabled
                    pressed -> ui.hudActionRingPressed
                    else -> ui.hudActionRing
                },
                Modifier.fillMaxSize(),
            )
            if (icon != null) {
                // While pressed, the content shifts one pixel down and right, which together with
                // the pressed ring suggests a sunken button.
                PortraitArt(
                    icon,
                    Modifier
                        .size(24.dp)
                        .offset { if (pressed) IntOffset(1, 1) else IntOffset.Zero },
                )
            } else {
                // Without an icon, the ring shows at most the first five characters of the label:
                // "Attack" becomes "Attac".
                Text(
                    label.take(5),
                    color = if (enabled) Ivory else Color.Gray,
                    fontSize = 9.sp,
                    modifier = Modifier.offset { if (pressed) IntOffset(1, 1) else IntOffset.Zero },
                )
            }
        }
        // The full label sits under the ring and is clipped with an ellipsis to the ring's 48dp
        // width.
        Text(
            label,
            color = if (enabled) Ivory else Color.Gray,
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(48.dp),
        )
    }
}

/**
 * Draws nothing for a null image. Otherwise it draws the image centred, scaled by a whole-number
 * factor and sampled with FilterQuality.None.
 */
@Composable
private fun PortraitArt(image: ImageBitmap?, modifier: Modifier = Modifier) {
    if (image == null) return
    Canvas(modifier) {
        // Largest whole-number scale that fits, so pixel art stays crisp
        val scale = min(size.width / image.width, size.height / image.height).toInt().coerceAtLeast(1)
        // For example, a 32x32 image on a 126x126 px canvas gives 126/32 = 3.9, truncated to 3, so
        // it is drawn at 96x96. When the canvas is smaller than the image, the scale is held at 1
        // and the image keeps its native size.
        val w = image.width * scale
        val h = image.height * scale
        // The offset centres the scaled image: (126 - 96) / 2 gives 15 px on each axis. When the
        // image is larger than the canvas, the offset goes negative and the image spills evenly
        // past both edges.
        drawImage(
            image = image,
            dstOffset = IntOffset(((size.width - w) / 2f).toInt(), ((size.height - h) / 2f).toInt()),
            dstSize = IntSize(w, h),
            filterQuality = FilterQuality.None,
        )
    }
}

/**
 * A text menu button whose nine-slice frame swaps to a pressed texture while it is held. The frame
 * is drawn behind an optional icon and a one-line label.
 */
@Composable
fun PortraitMenuAction(
    label: String,
    icon: ImageBitmap?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String = label,
) {
    val ui = rememberUiTextures()
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The outer Box takes its size from the label row, with at least 48dp of height, so the frame
    // grows with the content instead of fixing it.
    Box(
        modifier
            .heightIn(min = 48.dp)
            .semantics { contentDescription = description }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // matchParentSize lets the frame fill whatever size the row produced, without taking part
        // in the measurement itself.
        NineSliceBox(
            texture = if (pressed) ui.buttonPressedFrame else ui.buttonFrame,
            slice = ui.buttonSlice,
            modifier = Modifier.matchParentSize(),
            propagateMinConstraints = true,
            fillCenter = true,
        ) {}
        // The row shifts one pixel while pressed, in step with the pressed frame, which mimics a
        // physical press.
        Row(
            modifier = Modifier
                .offset { if (pressed) IntOffset(1, 1) else IntOffset.Zero }
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) PortraitArt(icon, Modifier.size(20.dp))
            Text(label, color = Ivory, fontSize = 12.sp, maxLines = 1)
        }
    }
}
