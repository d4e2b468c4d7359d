/*
 * Renders the header of the HUD action sheet: a fixed title in portrait, or selectable journal
 * tabs in landscape that read and write the shared tab holder. The RowScope is passed in so the
 * tabs can take the row's remaining width.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudJournalTabs
import com.ralvenia.client.ui.theme.ClassicShellColors

internal class WorldScreenJournalTabs(
    private val portrait: Boolean,
    private val journalTab: MutableState<HudJournalTab>,
) {
    @Composable
    operator fun invoke(headerRow: RowScope) {
        // Portrait shows only the fixed title and never reads or changes journalTab.
        if (portrait) {
            Text(
                "Actions",
                color = ClassicShellColors.text,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
        } else {
            val selectedTab = journalTab.value
            val onSelect = remember(journalTab) {
                { tab: HudJournalTab -> journalTab.value = tab }
            }
            // weight(1f) exists only inside RowScope, hence with(headerRow); the tabs fill
            // whatever space the row's other children leave.
            HudJournalTabs(selectedTab, onSelect, with(headerRow) { Modifier.weight(1f) })
        }
    }
}
