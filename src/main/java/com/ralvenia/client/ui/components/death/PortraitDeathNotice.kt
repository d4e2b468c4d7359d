/*
 * Draws a full-screen death notice from a DeathNotice: a skull and heading, a line naming the
 * killer, a framed summary of lost items, and two buttons. The composable keeps no state of its
 * own. All outcomes go back to the caller through the onDetails and onDismiss callbacks, so the
 * caller decides what opening details or closing does.
 */
package com.ralvenia.client.ui.components.death

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.state.DeathNotice

/**
 * Portrait self-view of death. Full-screen cover with no backdrop dismiss; the Back
 * handler is registered disabled, so only the Close button clears it.
 */
@Composable
fun PortraitDeathNotice(
    notice: DeathNotice,
    safeInsets: PaddingValues,
    onDetails: () -> Unit,
    onDismiss: () -> Unit
) {
    // With enabled set to false, this handler does not consume back presses, so a system Back
    // reaches whichever other handler is active instead of calling onDismiss.
    BackHandler(enabled = false, onBack = onDismiss)
    // The background is applied before the insets padding, so the tint reaches the screen edges
    // while the content stays inside the safe insets plus a further 24 dp.
    Box(
        Modifier.fillMaxSize().background(Color(0xDD290C0C)).padding(safeInsets).padding(24.dp).testTag("PortraitDeathNotice"),
        contentAlignment = Alignment.Center
    ) {
        // Centres each child horizontally and separates children with a fixed 20 dp gap; the
        // heading texts, frame and buttons stack in declaration order.
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(20.dp)) {
            // The heading texts and frame scroll when the screen is too short for them, as in
            // landscape, so the buttons below always stay on screen.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(20.dp)) {
                Text("☠", color = Color(0xFFDB655CL), fontSize = 54.sp)
                Text("YOU DIED", color = Color(0xFFDB655CL), fontSize = 32.sp, fontWeight = FontWeight.Bold)
                // A null killerName gives "Fallen"; killerName "Orc" gives "Slain by Orc".
                Text(notice.killerName?.let { "Slain by $it" } ?: "Fallen", color = windowText, textAlign = TextAlign.Center)

                WindowFrame("panel_frame", Modifier.fillMaxWidth().height(100.dp)) {
                    // joinToString uses its default ", " separator, so ["Sword", "Shield"] shows
                    // "Items lost: Sword, Shield" inside the fixed 100 dp frame.
                    Text(
                        if (notice.itemsLost.isEmpty()) "No items lost" else "Items lost: ${notice.itemsLost.joinToString()}",
                        color = windowText, modifier = Modifier.padding(12.dp)
                    )
                }
            }

            // Only this button is marked primary; both buttons fill the width, so Details sits
            // above Close as equal-width rows.
            PixelButton("Death details", onDetails, Modifier.fillMaxWidth(), primary = true)
            PixelButton("Close", onDismiss, Modifier.fillMaxWidth())
        }
    }
}
