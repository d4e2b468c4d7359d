/*
 * Builds the portrait HUD quick row: an optional chat button, a caller-drawn run of quick-item
 * slots, and an optional nearby button, centred with even spacing. The slot count comes from the
 * row's width constraints, and the caller's quickItems lambda receives it to decide how many items
 * to draw.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.ralvenia.client.game.QUICK_ITEM_CAPACITY
import com.ralvenia.client.ui.theme.UiTextures

@Composable
fun BoxWithConstraintsScope.PortraitQuickRowContent(
    onNearby: (() -> Unit)?,
    onChat: (() -> Unit)?,
    textures: UiTextures,
    quickItems: @Composable (Modifier, Int) -> Unit,
) {
    val chatWidth = 72.dp
    val nearbyWidth = if (onNearby != null) 64.dp else 0.dp
    val spacing = 8.dp
    val slotSize = 56.dp
    // Quick slots fill the width left after the chat and nearby buttons; wide screens allow more slots.
    val available = maxWidth - (if (onChat != null) chatWidth else 0.dp) - nearbyWidth
    // The division is truncated and then capped. For example, with the nearby button at 400dp: 400
    // - 72 - 64 = 264, and 264 / 56 ≈ 4.7, giving 4 slots. At 600dp the same steps give 8, capped
    // to 6.
    val slots = (available / slotSize).toInt()
        .coerceIn(0, if (maxWidth >= 480.dp) QUICK_ITEM_CAPACITY else 4)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("PortraitHud_QuickRow"),
        horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        onChat?.let { openChat ->
            PortraitMenuAction("Chat", textures.iconChat, openChat, Modifier
                .width(chatWidth)
                .testTag("PortraitHud_Chat"))
        }
        // When fewer than one slot fits, quickItems is not called, so no quick items are drawn.
        if (slots > 0) {
            quickItems(Modifier, slots)
        }
        onNearby?.let { openNearby ->
            PortraitMenuAction("Nearby", null, openNearby, Modifier
                .width(56.dp)
                .testTag("HudNearby_Open"), "Open nearby players")
        }
    }
}
