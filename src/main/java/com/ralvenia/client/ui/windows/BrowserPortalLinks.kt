/*
 * Shows a gold heading and a row of buttons, one for each PortalPage whose address can be built
 * from a fixed portal URL. Tapping a button hands that address to the system as a view intent. If
 * no app can handle the intent, a short toast names the page instead.
 */
package com.ralvenia.client.ui.windows

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralvenia.client.BuildConfig
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.theme.BitmapText

@Composable
fun BrowserPortalLinks() {
    val context = LocalContext.current
    val portalUrl = BuildConfig.PORTAL_ACCOUNT_URL
    // Returning before the heading means a blank URL hides the whole section, not just the
    // buttons.
    if (portalUrl.isBlank()) return
    BitmapText("OPEN IN BROWSER", color = windowGold)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        PortalPage.entries.forEach { page ->
            // Pages without an address are skipped.
            val address = page.address(portalUrl) ?: return@forEach
            PixelButton(
                label = page.title,
                onClick = { openInBrowser(context, address, page) },
                modifier = Modifier.weight(1f),
                contentDescription = "Open ${page.title} in browser"
            )
        }
    }
}

private fun openInBrowser(
    context: Context,
    url: String,
    page: PortalPage
) {
    try {
        // The intent names no target app, so any installed app that handles this URL may open it.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, "A browser is needed to open ${page.title}", Toast.LENGTH_SHORT).show()
    }
}
