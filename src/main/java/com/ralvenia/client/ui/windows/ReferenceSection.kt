/*
 * Two reference sections, each carrying the label text shown for it.
 */
package com.ralvenia.client.ui.windows

enum class ReferenceSection(val label: String) {
    WORLD("World guide"),
    CODEX("Codex"),
}
