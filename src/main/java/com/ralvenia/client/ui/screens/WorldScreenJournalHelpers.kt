/*
 * Helpers for the journal sheet's content: the Codex quest progress fraction, the clipboard copy
 * behind the Issue button, and the onward routes panel of the Actions tab.
 */
package com.ralvenia.client.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ralvenia.client.protocol.OnwardRouteProgress
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.ui.theme.ClassicPanel
import com.ralvenia.client.ui.theme.ClassicShellColors

/**
 * The share of completed Rookguard quest steps; 1f once the quest or the loop is complete, null
 * when there is no quest or it has no steps.
 */
internal fun codexQuestProgress(loop: PlayLoopProgress?): Float? {
    val quest = loop?.rookguardQuest ?: return null
    if (quest.completed || loop.complete) return 1f
    if (quest.steps.isEmpty()) return null
    return quest.steps.count { it.complete }.toFloat() / quest.steps.size
}

/** Puts [text] on the clipboard under [label], then shows [confirmation] as a short toast. */
internal fun copyTextToClipboard(context: Context, label: String, text: String, confirmation: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    Toast.makeText(context, confirmation, Toast.LENGTH_SHORT).show()
}

/** One row per route: id and status, next objective, completed objectives; nothing when empty. */
@Composable
internal fun OnwardRoutesPanel(routes: List<OnwardRouteProgress>, modifier: Modifier = Modifier) {
    if (routes.isEmpty()) return
    ClassicPanel(modifier) {
        routes.forEach { route ->
            val done = route.objectives.count { it.id in route.completedObjectiveIds }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("${route.routeId}: ${route.status}", color = ClassicShellColors.brass, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text("$done/${route.objectives.size}", color = ClassicShellColors.mutedText, style = MaterialTheme.typography.labelMedium)
            }
            route.nextObjective?.let {
                Text("Next: ${it.label}", color = ClassicShellColors.text, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
