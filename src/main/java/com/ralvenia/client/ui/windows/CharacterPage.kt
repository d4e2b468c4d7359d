/*
 * Enumerates the three character pages, and declaration order gives each its ordinal.
 */
package com.ralvenia.client.ui.windows

enum class CharacterPage {
    ROSTER,
    CREATE,
    OUTFIT
}
