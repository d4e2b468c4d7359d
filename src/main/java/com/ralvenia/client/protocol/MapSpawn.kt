package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

/** Where a new arrival on the map starts. */
@Serializable
data class MapSpawn(
    val x: Int,
    val y: Int,
)
