package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

/** Who cast the runes: an id and a display name. */
@Serializable
data class RunestoneCaster(
    val id: String,
    val name: String,
)
