/*
 * Draws the reference window body: a tab row with one tab per ReferenceSection, then the codex for
 * the section given to the constructor. Picking a tab only writes into referenceSection and does
 * not change the section drawn here.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier

import com.ralvenia.client.game.GameState
import com.ralvenia.client.ui.components.window.PixelTabs
import com.ralvenia.client.ui.windows.ReferenceCodex
import com.ralvenia.client.ui.windows.ReferenceSection

internal class WorldScreenSectionContent(
    private val section: ReferenceSection,
    private val referenceSection: MutableState<ReferenceSection?>,
    private val state: GameState
) {
    @Composable
    fun invoke(windowScope: ColumnScope) {
        PixelTabs(
            ReferenceSection.entries.map { it.label },
            section.ordinal,
            { index -> referenceSection.value = ReferenceSection.entries[index] }
        )
        // Keying on the section throws away the codex's remembered state whenever the section
        // changes.
        key(section) {
            // A missing loop or quest gives an empty shelf list. The flag is true only for the
            // WORLD section.
            ReferenceCodex(
                state.progression.loop?.rookguardQuest?.codexShelves.orEmpty(),
                section == ReferenceSection.WORLD,
                Modifier.fillMaxSize()
            )
        }
    }
}
