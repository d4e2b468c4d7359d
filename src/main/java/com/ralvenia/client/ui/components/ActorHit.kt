/*
 * Holds an actor's id, name, feet value and Compose bounding Rect.
 */
package com.ralvenia.client.ui.components

import androidx.compose.ui.geometry.Rect

data class ActorHit(
    val id: String,
    val name: String,
    val feet: Float,
    val bounds: Rect,
)
