package com.ralvenia.client.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * A tap selects the front-most actor under it (hits are sorted by their feet, so the last match
 * is in front) and a tap on empty ground clears the selection; taps below the visible world,
 * behind the portrait dock, are left alone.
 */
suspend fun PointerInputScope.selectableWorldGesture(
    visibleHeightProvider: () -> Float,
    onSelect: (String?) -> Unit,
    hitsProvider: () -> List<ActorHit>,
) {
    detectTapGestures { position ->
        if (position.y <= visibleHeightProvider()) {
            onSelect(hitsProvider().lastOrNull { it.bounds.contains(position) }?.id)
        }
    }
}
