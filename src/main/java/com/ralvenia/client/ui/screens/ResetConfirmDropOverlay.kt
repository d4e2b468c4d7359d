/*
 * Writes to a Compose MutableState owned by the caller, so anything reading the overlay recomposes
 * after the reset.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState

import com.ralvenia.client.ui.state.UiOverlayState

// Closes a pending drop confirmation when the inventory is no longer ready.
internal suspend fun resetConfirmDropOverlay(
    inventoryReady: Boolean,
    overlayState: MutableState<UiOverlayState>,
) {
    // Any other overlay kind is left as it is.
    if (!inventoryReady && overlayState.value is UiOverlayState.ConfirmDrop) {
        overlayState.value = UiOverlayState.None
    }
}
