/*
 * Serializable record of one codex entry; hint defaults to empty when omitted.
 */
package com.ralvenia.client.ui.windows

import kotlinx.serialization.Serializable

@Serializable
data class CodexEntry(
    val id: String,
    val type: String,
    val category: String,
    val title: String,
    val summary: String,
    val body: String,
    val hint: String = "",
)
