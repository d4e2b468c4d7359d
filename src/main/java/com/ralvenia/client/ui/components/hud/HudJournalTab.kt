/*
 * Three journal tabs in fixed order, each paired with a label string.
 */
package com.ralvenia.client.ui.components.hud

enum class HudJournalTab(val label: String) {
    ACTIONS("Actions"),
    CHARACTER("Character"),
    MAP("Map"),
}
