/*
 * One logged message: its timestamp, direction, message type and a text preview.
 */
package com.ralvenia.client.game

data class DebugLogEntry(
    val timestamp: Long,
    val direction: String,
    val messageType: String,
    val preview: String,
)
