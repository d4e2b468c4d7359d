/*
 * Enumerates the journal pages: map, character, quests and detail.
 */
package com.ralvenia.client.ui.windows

enum class JournalPage {
    Map,
    Character,
    Quests,
    Detail,
}
