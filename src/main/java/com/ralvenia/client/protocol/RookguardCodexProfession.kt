package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The starter path declared in Oath Hall and the Codex record that anchors it. */
@Serializable
data class RookguardCodexProfession(
    val vocation: String,
    @SerialName("codex_id") val codexId: String,
    val anchor: RookguardCodexAnchor? = null,
    val focus: String? = null,
    val summary: String? = null,
    val label: String? = null,
)
