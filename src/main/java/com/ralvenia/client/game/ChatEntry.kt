/*
 * Immutable record of one chat message; speakerId and spokenOn default to null when not supplied.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.MapName

data class ChatEntry(
    val id: String,
    val from: String,
    val message: String,
    val timestamp: Long,
    val speakerId: String? = null,
    val spokenOn: MapName? = null,
)
