/*
 * The two banners of the journal's Actions tab: the current objective, and the Forgehold route's
 * invitation once the Rookguard loop is complete. They keep no state; the promo's tap goes out
 * through onClick.
 */
package com.ralvenia.client.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ralvenia.client.protocol.OnwardRouteObjective
import com.ralvenia.client.ui.theme.ClassicButton
import com.ralvenia.client.ui.theme.ClassicPanel
import com.ralvenia.client.ui.theme.ClassicShellColors

/** The objective under its title; a non-blank [accent] is shown as a small tag above the title. */
@Composable
fun ObjectiveBanner(
    title: String,
    objective: String,
    modifier: Modifier = Modifier,
    accent: String = "",
) {
    ClassicPanel(modifier) {
        if (accent.isNotBlank()) {
            Text(accent, color = ClassicShellColors.rune, style = MaterialTheme.typography.labelSmall)
        }
        Text(title, color = ClassicShellColors.brass, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Text(objective, color = ClassicShellColors.text, style = MaterialTheme.typography.bodySmall)
    }
}

/** Invites the player onto the Forgehold route, naming its next objective when there is one. */
@Composable
fun ForgeholdPromoBanner(
    nextObjective: OnwardRouteObjective?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    payoutPending: Boolean = false,
) {
    ClassicPanel(modifier) {
        Text("Forgehold route open", color = ClassicShellColors.brass, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        if (nextObjective != null) {
            Text("Next: ${nextObjective.label}", color = ClassicShellColors.text, style = MaterialTheme.typography.bodySmall)
        }
        if (payoutPending) {
            Text("Payout pending", color = ClassicShellColors.good, style = MaterialTheme.typography.bodySmall)
        }
        ClassicButton("To Forgehold", onClick, compact = true)
    }
}
