/*
 * Renders the guide window body as one column: a mark counter, the current step's label, the loop
 * objective and a full-width map button. Everything except the objective comes from constructor
 * arguments. The objective is read from the shared content state each time the column composes.
 * The button only forwards presses to onMap.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralvenia.client.protocol.RookguardQuestProgress
import com.ralvenia.client.protocol.RookguardQuestStep
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.theme.BitmapText

/** Body of the guide window: current quest mark, its label, the loop objective and a map button. */
internal class GuideWindowFrameContent(
    private val current: RookguardQuestStep?,
    private val steps: List<RookguardQuestStep>,
    private val quest: RookguardQuestProgress?,
    private val content: WindowContentProvider,
    private val onMap: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: BoxScope,
    ) {
        // Children are stacked with 8 dp between them, in the order counter, label, objective,
        // button.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Without a current step the counter shows the total, i.e. all marks passed
            BitmapText("CURRENT MARK  ${current?.let(steps::indexOf)?.plus(1) ?: steps.size} / ${steps.size}", color = windowGold)
            // A missing label falls back by quest state: a completed quest reads "The gate
            // remembers you", while a null or unfinished quest reads "No current mark". With
            // current at index 2 of 5 steps, the counter above shows 3 / 5. A current step absent
            // from steps gets -1 from indexOf, so the counter shows 0.
            Text(text = current?.label ?: when{quest!=null && quest.completed -> "The gate remembers you"
else-> "No current mark"},
                color = windowText)
            // A null loop or a null objective shows a dash instead.
            Text(text = content.state.progression.loop?.objective ?: "—", color = windowText)
            PixelButton("Show me on the map", onMap, Modifier.fillMaxWidth(), primary = true)
        }
    }
}
