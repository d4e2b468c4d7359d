/*
 * Renders a row of four item slots and turns each slot's touch into a tap or a long press reported
 * by slot index. Hotbar checks the slot list, then lays out one HotbarSlot per item, either inside
 * a nine-slice dock frame or as a bare row, depending on whether the texture set supplies a frame.
 * Each HotbarSlot keeps a pressed flag and a coroutine timer to tell taps from holds, and it
 * offers matching accessibility actions. It draws either a classic bordered box or a textured
 * ring. hotbarCaption supplies the short text shown under each icon.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.game.isUsablePackItem
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.TextureCircleBox
import com.ralvenia.client.ui.theme.rememberUiTextures
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hotbar enforces this exact count on every composition, so changing it changes how many items
 * callers must pass.
 */
public const val HOTBAR_SLOT_COUNT: Int = 4
/**
 * This is how long the slot's press timer waits before reporting a long press; a release after
 * that point no longer counts as a tap.
 */
public const val LONG_PRESS_THRESHOLD_MS: Long = 500L
public val HOTBAR_SLOT_SIZE: Dp = 48.dp
public val HOTBAR_SLOT_GAP: Dp = 10.dp
/**
 * Diameter of the textured ring drawn inside the larger HOTBAR_SLOT_SIZE touch box when a ring
 * chrome is used.
 */
public val HUD_ARC_VISUAL_SIZE: Dp = 46.dp

/**
 * The four-slot hotbar. Drawn inside the dock frame texture when one is
 * available, otherwise as a plain row of slots.
 */
@Composable
public fun Hotbar(
    slots: List<Item>,
    onSlotTap: (slotIndex: Int) -> Unit,
    onSlotLongPress: (slotIndex: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any other size throws IllegalArgumentException during composition, so a list of three or
    // five items fails the whole hotbar.
    require(slots.size == HOTBAR_SLOT_COUNT) {
        "Hotbar requires exactly $HOTBAR_SLOT_COUNT slots, got ${slots.size}"
    }
    val textures = rememberUiTextures()
    // Only the framed branch invokes this lambda; the unframed branch builds an equivalent Row so
    // that the outer modifier and test tag attach to it directly.
    val row = @Composable {
        Row(
            horizontalArrangement = Arrangement.spacedBy(HOTBAR_SLOT_GAP),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            slots.forEachIndexed { index, item ->
                HotbarSlot(
                    index = index,
                    item = item,
                    onTap = { onSlotTap(index) },
                    onLongPress = { onSlotLongPress(index) },
                    modifier = Modifier.testTag("Hotbar_Slot_$index"),
                )
            }
        }
    }
    // Whether a frame is present decides the layout, and the "Hotbar" tag lands on either the
    // frame or the bare row so tests find it both ways.
    if (textures.dockFrame != null) {
        NineSliceBox(
            texture = textures.dockFrame,
            slice = textures.dockSlice,
            modifier = modifier.testTag("Hotbar"),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
        ) { row() }
    } else {
        Row(
            modifier = modifier.testTag("Hotbar"),
            horizontalArrangement = Arrangement.spacedBy(HOTBAR_SLOT_GAP),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            slots.forEachIndexed { index, item ->
                HotbarSlot(
                    index = index,
                    item = item,
                    onTap = { onSlotTap(index) },
                    onLongPress = { onSlotLongPress(index) },
                    modifier = Modifier.testTag("Hotbar_Slot_$index"),
                )
            }
        }
    }
}

/**
 * One hotbar slot: a small box with a rarity-tinted border holding the
 * item's icon and caption, or its slot number when empty.
 *
 * Releasing before [LONG_PRESS_THRESHOLD_MS] fires [onTap]; holding past
 * it fires [onLongPress] instead. Neither fires on an empty slot.
 */
@Composable
public fun HotbarSlot(
    index: Int,
    item: Item?,
    onTap: () -> Unit,
    onLongPress: () -> Unit,
    modifier: Modifier = Modifier,
    chrome: HotbarChrome = HotbarChrome.CLASSIC,
    quickSlot: Boolean = false,
) {
    val textures = rememberUiTextures()
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the long-lived gesture loop call the newest callbacks without
    // restarting when the caller passes fresh lambdas on each recomposition.
    val latestOnTap by rememberUpdatedState(onTap)
    val latestOnLongPress by rememberUpdatedState(onLongPress)
    // The gesture handler writes this flag; only the ring chrome reads it, to swap in the pressed
    // texture.
    val pressed = remember { mutableStateOf(false) }

    val slotBackground = Color(0xE6101218)
    // Empty slots get a fixed grey border, and filled ones use the item's rarity colour at 85%
    // opacity.
    val rarityBorder = if (item != null) Color(item.rarity.colorHex).copy(alpha = 0.85f) else Color(0xFF4A4A52)
    val baseModifier = modifier
        .size(HOTBAR_SLOT_SIZE)
        .semantics {
            // Quick slots announce their 1-based position and the item name, and they add the
            // long-click action only when an item is present.
            if (quickSlot) {
                contentDescription = "Quick slot ${index + 1}, ${item?.name ?: "empty"}"
                if (item != null) onLongClick(label = "Review dropping ${item.name}") { onLongPress(); true }
            }
            // Equippable items get a click action whose label follows isEquipped, and usable pack
            // items get a Use action instead. Any other item gets no click action, and both
            // actions route to the same onTap that touch uses.
            if (item != null && item.canEquip) {
                stateDescription = if (item.isEquipped) "Equipped" else "Unequipped"
                onClick(label = if (item.isEquipped) "Unequip ${item.name}" else "Equip ${item.name}") {
                    onTap(); true
                }
            } else if (item != null && isUsablePackItem(item.itemType)) {
                onClick(label = "Use ${item.name}") { onTap(); true }
            }
        }
        .pointerInput(item) {
            awaitEachGesture {
                // requireUnconsumed = false lets the press start even when another handler has
                // already consumed the down event.
                awaitFirstDown(requireUnconsumed = false)
                pressed.value = true
                // The timer runs in the composition scope, independent of pointer events. After
                // the threshold it fires the long press, and from then on timer.isCompleted is
                // true.
                val timer = scope.launch {
                    delay(LONG_PRESS_THRESHOLD_MS)
                    if (item != null) latestOnLongPress()
                }
                try {
                    val up = waitForUpOrCancellation()
                    // A release at 300 ms finds the timer still running, so it counts as a tap. A
                    // release at 700 ms finds the timer completed, with the long press already
                    // fired, so no tap follows. A cancelled gesture returns null and fires
                    // neither.
                    if (up != null && !timer.isCompleted) {
                        // Released before the threshold — a plain tap.
                        if (item != null) latestOnTap()
                    }
                } finally {
                    // This runs even when the gesture is cancelled or aborted, so no stray long
                    // press fires after release and the pressed look never sticks.
                    timer.cancel()
                    pressed.value = false
                }
            }
        }

    // Both chromes share this content so the icon, caption and empty-slot number look the same in
    // either style.
    val slotContent: @Composable () -> Unit = {
        if (item != null) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxSize().padding(3.dp)
            ) {
                ItemIcon(
                    item = item,
                    size = 22.dp,
                    testTag = "Hotbar_Slot_${index}_Icon"
                )
                Text(
                    text = hotbarCaption(item),
                    color = Color(0xFFD8D4C8),
                    fontSize = 8.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 10.sp,
                    maxLines = 1,
                    modifier = Modifier.testTag("Hotbar_Slot_${index}_Count"),
                )
            }
        } else {
            // Empty slots show their 1-based number; for example, index 0 shows "1".
            Text(
                text = (index + 1).toString(),
                color = Color(0xFF6A6A72),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp,
                modifier = Modifier.testTag("Hotbar_Slot_${index}_Empty"),
            )
        }
    }

    // The ring chrome needs the base ring texture, so a requested ring chrome falls back to the
    // classic box when that texture is absent.
    if (chrome != HotbarChrome.CLASSIC && textures.hudActionRing != null) {
        // The danger chrome falls back to the normal ring when no danger texture is supplied.
        val ring = if (chrome == HotbarChrome.HUD_RING_DANGER) {
            textures.hudActionRingDanger ?: textures.hudActionRing
        } else {
            textures.hudActionRing
        }
        Box(modifier = baseModifier, contentAlignment = Alignment.Center) {
            // While a finger is down, the pressed texture replaces the ring, but only if one
            // exists.
            val asset = if (pressed.value && textures.hudActionRingPressed != null) {
                textures.hudActionRingPressed
            } else {
                ring
            }
            TextureCircleBox(
                texture = asset,
                modifier = Modifier
                    .size(HUD_ARC_VISUAL_SIZE)
                    .background(Color(0xD9090E15), CircleShape),
            ) { slotContent() }
        }
        // Returning early keeps the classic box from also being drawn.
        return
    }
    Box(
        modifier = baseModifier
            .background(slotBackground, RoundedCornerShape(6.dp))
            .border(width = 1.5.dp, color = rarityBorder, shape = RoundedCornerShape(6.dp)),
        contentAlignment = Alignment.Center,
    ) {
        slotContent()
        // Only filled quick slots repeat their number in the top-left corner, since empty slots
        // already show it centred.
        if (quickSlot && item != null) {
            Text(
                text = (index + 1).toString(),
                color = Color(0xFFE7CD97),
                fontSize = 9.sp,
                lineHeight = 11.sp,
                modifier = Modifier.align(Alignment.TopStart).padding(start = 3.dp),
            )
        }
    }
}

/**
 * Stackable items show their count. Other items show the last word of their name, cut to eight
 * characters.
 */
public fun hotbarCaption(item: Item): String {
    if (item.isStackable()) return item.stackCount.toString()
    // substringAfterLast returns the whole name when it has no space. For example, "Iron
    // Longsword" becomes "Longsword" and then "Longswor". A name ending in a space yields an empty
    // word, so the full name is used and then cut to eight characters.
    val words = item.name.substringAfterLast(' ').trim()
    val caption = if (words.isEmpty()) item.name else words
    return if (caption.length > 8) caption.take(8) else caption
}
