package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

/** The cottage's placed furniture and the piece the player carries, if any. */
@Serializable
data class CottageFurnitureLoop(
    val pieces: List<CottageFurniturePlacement> = emptyList(),
    val carrying: String? = null,
)
