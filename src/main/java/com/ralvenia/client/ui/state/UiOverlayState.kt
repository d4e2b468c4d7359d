package com.ralvenia.client.ui.state

import com.ralvenia.client.ui.components.hotbar.ItemRarity

/** The overlay over the world screen: none, or the review of a hotbar drop. */
sealed class UiOverlayState {
    data object None : UiOverlayState()
    data class ConfirmDrop(val slotIndex: Int, val itemId: String, val itemName: String, val rarity: ItemRarity) : UiOverlayState()
}
