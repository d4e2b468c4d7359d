package com.ralvenia.client.ui.components.hud

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.QUICK_ITEM_CAPACITY
import com.ralvenia.client.ui.components.hotbar.HotbarSlot
import com.ralvenia.client.ui.components.hotbar.Item
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.HeraldReviewArt
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.TextureCircleBox
import com.ralvenia.client.ui.theme.rememberHeraldReviewArt
import com.ralvenia.client.ui.theme.rememberUiTextures

/**
 * Shows at most `count` items from `slots` in one row, in list order. The index given to both
 * callbacks is the item's position in `slots`. A count above the list size shows every item, and a
 * negative count makes `take` throw.
 */
@Composable
fun HudQuickItems(
    slots: List<Item?>,
    count: Int,
    onSlotTap: (Int) -> Unit,
    onSlotLongPress: (Int) -> Unit,
    modifier: Modifier = Modifier,
    spacing: Dp = 4.dp,
) {
    Row(
        modifier = modifier.testTag("HudV2_QuickItems"),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top,
    ) {
        // For example, six slots with count 4 show indices 0 to 3, and count 10 with six slots
        // shows all six.
        slots.take(count).forEachIndexed { index, item ->
            HotbarSlot(
                index = index,
                item = item,
                onTap = { onSlotTap(index) },
                onLongPress = { onSlotLongPress(index) },
                modifier = Modifier.testTag("HudV2_Hotbar_$index"),
                quickSlot = true,
            )
        }
    }
}

/**
 * The landscape quick-consumable row: the first QUICK_ITEM_CAPACITY entries of `slots`, empty ones
 * included. A tap calls `onUse` and a long press `onLongPress`, both with the slot's index.
 */
@Composable
fun HudQuickConsumable(
    slots: List<Item?>,
    onUse: (Int) -> Unit,
    onLongPress: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    HudQuickItems(slots, QUICK_ITEM_CAPACITY, onUse, onLongPress, modifier)
}

/**
 * Builds three rows. The top row holds the caller's arc actions. The middle row holds Pack, the
 * Rune button with optional counts, and the large primary button. The bottom row holds Chat, More
 * and, when a callback is given, Nearby.
 */
@Composable
fun HudLandscapeActions(
    decision: HudPrimaryDecision,
    onPrimary: () -> Unit,
    onMore: () -> Unit,
    onPack: () -> Unit,
    onRune: () -> Unit,
    onChat: () -> Unit,
    actions: List<HudArcAction>,
    modifier: Modifier = Modifier,
    onNearby: (() -> Unit)? = null,
    lumen: Int? = null,
    aegis: Int? = null,
) {
    Column(
        modifier = modifier.testTag("HudV2_LandscapeActions"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each arc action keeps its own enabled and danger state, and its test tag is built
            // from its id.
            actions.forEach { action ->
                HudActionRingButton(
                    label = action.label,
                    contentDescription = action.contentDescription,
                    onClick = action.onClick,
                    modifier = Modifier.testTag("HudV2_Arc_${action.id}"),
                    enabled = action.enabled,
                    danger = action.danger,
                    labelSize = 11.sp,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            HudActionRingButton(
                label = "Pack",
                contentDescription = "Open pack",
                onClick = onPack,
                modifier = Modifier.testTag("HudV2_Pack"),
                labelSize = 11.sp,
            )
            // The Box stacks the count overlay on top of the Rune button, pinned to its bottom
            // centre.
            Box(contentAlignment = Alignment.BottomCenter) {
                HudActionRingButton(
                    label = "Rune",
                    contentDescription = if (lumen == null && aegis == null) {
                        "Cast the Rookguard runestone"
                    } else {
                        "Cast the Rookguard runestone, ${lumen ?: 0} Lumen, ${aegis ?: 0} Aegis runes owned"
                    },
                    onClick = onRune,
                    modifier = Modifier.testTag("HudV2_Rune"),
                    labelSize = 11.sp,
                )
                // The overlay is drawn only when at least one count is non-null, and the same test
                // decides the longer description above.
                if (lumen != null || aegis != null) {
                    RuneResourceOverlay(
                        lightRunes = lumen ?: 0,
                        wardRunes = aegis ?: 0,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .testTag("HudV2_Rune_Counts"),
                    )
                }
            }
            // While the decision kind is TRAVELLING, the primary button is not composed at all, so
            // the middle row shrinks to two buttons.
            if (decision.kind != HudPrimaryKind.TRAVELLING) {
                // Herald art is requested only for TALK_HERALD. For every other kind the button
                // falls back to the ring textures.
                val talkArt = if (decision.kind == HudPrimaryKind.TALK_HERALD) {
                    rememberHeraldReviewArt(HeraldReviewArt.TALK)
                } else {
                    null
                }
                // The label becomes "Talk" only when herald art was actually returned. Otherwise
                // the decision's own label is shown.
                val talkLabel = talkArt?.let { "Talk" } ?: decision.label
                HudActionRingButton(
                    label = talkLabel,
                    contentDescription = "Primary action ${decision.label}",
                    onClick = onPrimary,
                    modifier = Modifier.testTag("HudV2_Primary_${decision.kind.name}"),
                    enabled = decision.enabled,
                    danger = decision.danger,
                    size = 64.dp,
                    artSize = 64.dp,
                    labelSize = talkArt?.let { 15.sp } ?: if (decision.label.length > 4) 10.sp else 13.sp,
                    buttonArt = talkArt,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            HudActionRingButton(
                label = "Chat",
                contentDescription = "Open chat",
                onClick = onChat,
                modifier = Modifier.testTag("HudV2_Arc_Chat"),
                labelSize = 11.sp,
            )
            HudActionRingButton(
                label = "+",
                contentDescription = "More actions",
                onClick = onMore,
                modifier = Modifier.testTag("HudV2_More"),
            )
            // The Nearby button exists only when a callback is supplied, so a null callback hides
            // it instead of showing a dead button.
            onNearby?.let { nearby ->
                HudActionRingButton(
                    label = "Nearby",
                    contentDescription = "Open nearby players",
                    onClick = nearby,
                    modifier = Modifier.testTag("HudNearby_Open"),
                    labelSize = 10.sp,
                )
            }
        }
    }
}

/**
 * A round tappable button that picks its ring art from its state and draws a centred bold label
 * over it. The outer box sets the touch area, and the inner circle of `artSize` holds the art, so
 * with the defaults the 48dp hit area is slightly larger than the 46dp ring.
 */
@Composable
fun HudActionRingButton(
    label: String,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    danger: Boolean = false,
    size: Dp = 48.dp,
    artSize: Dp = 46.dp,
    labelSize: TextUnit = 12.sp,
    buttonArt: ImageBitmap? = null,
) {
    val textures = rememberUiTextures()
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The branch order matters. Disabled wins even over custom `buttonArt`. Custom art wins over
    // the pressed and danger rings. Each themed ring falls back to the generic `actionRing`
    // texture when it is null.
    val art = when {
        !enabled -> textures.hudActionRingDisabled ?: textures.actionRing
        buttonArt != null -> buttonArt
        pressed -> textures.hudActionRingPressed ?: textures.actionRing
        danger -> textures.hudActionRingDanger ?: textures.actionRing
        else -> textures.hudActionRing ?: textures.actionRing
    }
    Box(
        modifier = modifier
            .size(size)
            .semantics {
                this.contentDescription = contentDescription
                role = Role.Button
                if (!enabled) disabled()
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        TextureCircleBox(
            texture = art,
            modifier = Modifier
                .size(artSize)
                .scale(if (buttonArt != null && pressed) 0.94f else 1f)
                .background(Color(0xD9090E15), CircleShape),
        ) {
            Text(
                text = label,
                modifier = if (buttonArt == null) {
                    Modifier
                } else {
                    Modifier.fillMaxWidth()
                },
                color = if (enabled) ClassicShellColors.text else ClassicShellColors.mutedText,
                fontSize = labelSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = labelSize * 1.2f,
            )
        }
    }
}

/**
 * A 334dp side sheet that slides in from the right edge over the HUD and fills the height. It
 * frames caller content in nine-slice panel art, and back presses close it.
 */
@Composable
fun HudActionSheet(
    visible: Boolean,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    portrait: Boolean = false,
    scrollState: ScrollState = rememberScrollState(),
    header: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The back handler is active only while `visible` is true, so back closes the sheet before any
    // outer handler sees it. It is registered outside AnimatedVisibility, so it turns off as soon
    // as hiding starts, even during the exit animation.
    BackHandler(enabled = visible, onBack = onClose)
    AnimatedVisibility(
        visible = visible,
        modifier = modifier
            .fillMaxHeight()
            .width(334.dp)
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(
                    WindowInsetsSides.Top + WindowInsetsSides.Right + WindowInsetsSides.Bottom,
                ),
            )
            .padding(vertical = 6.dp)
            .testTag("HudV2_ActionSheet"),
        enter = slideInHorizontally(initialOffsetX = { fullWidth -> fullWidth }) + fadeIn(),
        exit = slideOutHorizontally(targetOffsetX = { fullWidth -> fullWidth }) + fadeOut(),
    ) {
        val textures = rememberUiTextures()
        // Portrait uses the panel frame and landscape the sheet frame. Both fall back to the
        // generic `panelFrame` when the specific texture is missing.
        val sheetArt = if (portrait) {
            textures.hudPanelFrame ?: textures.panelFrame
        } else {
            textures.hudSheetFrame ?: textures.panelFrame
        }
        // The sheet slice only applies when the sheet frame itself is present.
        val sheetSlice = if (portrait) {
            textures.hudPanelSlice.takeIf { textures.hudPanelFrame != null } ?: textures.panelSlice
        } else {
            // If the sheet frame exists but its slice is null, this still falls back to
            // `panelSlice`.
            textures.hudSheetSlice.takeIf { textures.hudSheetFrame != null } ?: textures.panelSlice
        }
        NineSliceBox(
            texture = sheetArt,
            slice = sheetSlice,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            borderWidth = 6.dp,
        ) {
            // The scroll state is a parameter whose default is remembered outside
            // AnimatedVisibility. Its position therefore survives hiding and showing the sheet for
            // as long as HudActionSheet stays in composition. `onClose` is passed on, so the
            // content's close control and the back press call the same callback.
            HudActionSheetContent(
                scrollState = scrollState,
                header = header,
                portrait = portrait,
                onClose = onClose,
                content = content,
            )
        }
    }
}

/**
 * The sheet's body: a header row with the caller's header and a close button, then the content in
 * a column that scrolls with `scrollState`. Portrait spells the close button out as "Close".
 */
@Composable
private fun HudActionSheetContent(
    scrollState: ScrollState,
    header: @Composable RowScope.() -> Unit,
    portrait: Boolean,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header gets its own row, so it fills whatever the close button leaves.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = header,
            )
            HudActionRingButton(
                label = if (portrait) "Close" else "✕",
                contentDescription = "Close actions",
                onClick = onClose,
                modifier = Modifier.testTag("HudV2_ActionSheet_Close"),
                labelSize = if (portrait) 10.sp else 14.sp,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .testTag("HudV2_ActionSheet_Content"),
        ) {
            content()
        }
    }
}
