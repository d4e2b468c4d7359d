/*
 * Shows a full-screen modal over a dimmed backdrop that makes the user type a given name before a
 * risky action can go ahead. The typed text is local state, and the confirm button compares it
 * with the name on every recomposition. Back, a backdrop tap and the Cancel button all call the
 * same onCancel, and only the enabled confirm button calls onConfirm.
 */
package com.ralvenia.client.ui.components.window

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.ralvenia.client.ui.theme.BitmapText

// Type-to-confirm modal. The confirm button stays disabled until the input matches the name
// exactly. Back or a tap outside the frame cancels.
@Composable
fun DangerConfirmDialog(
    name: String,
    title: String,
    actionLabel: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    danger: Boolean = false,
) {
    // Keyed on name, so passing a different name resets the input to empty, while recomposing with
    // the same name keeps what was typed.
    var typed by remember(name) { mutableStateOf("") }
    // Always enabled, so a back press goes to onCancel while the dialog is composed, before any
    // handlers registered earlier in the tree.
    BackHandler(enabled = true, onBack = onCancel)
    // The clickable comes before safeDrawingPadding and padding, so taps anywhere on screen,
    // including the inset and margin areas, cancel.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xB0000000))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onCancel,
            )
            .safeDrawingPadding()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // With a fixed 250dp height, the title, prompt, input and buttons must all fit inside the
        // frame.
        WindowFrame(
            frame = "panel_frame",
            modifier = Modifier
                .fillMaxWidth()
                .height(250.dp)
                // Swallows taps so they don't reach the cancelling backdrop.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                )
                .testTag("DangerConfirmDialog"),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                BitmapText(title, color = windowGold)
                BitmapText("Type $name to confirm", color = windowText)
                // Input is stored as typed, with no trimming or case folding, so "Vault " or
                // "vault" does not match "Vault".
                PixelInput(
                    value = typed,
                    onValueChange = { typed = it },
                    modifier = Modifier.testTag("DangerConfirm_Name"),
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons have weight 1f, so they split the row width equally.
                    PixelButton(
                        label = "Cancel",
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                        secondary = true,
                    )
                    // The isNotEmpty check matters because typed starts as "", so an empty name
                    // would otherwise match at once and enable confirm without any typing.
                    PixelButton(
                        label = actionLabel,
                        onClick = onConfirm,
                        enabled = name.isNotEmpty() && typed == name,
                        danger = danger,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
