/*
 * Data for one arc button, enabled and not dangerous unless told otherwise.
 */
package com.ralvenia.client.ui.components.hud

data class HudArcAction(
    val id: String,
    val label: String,
    val contentDescription: String,
    val enabled: Boolean = true,
    val danger: Boolean = false,
    val onClick: () -> Unit,
)
