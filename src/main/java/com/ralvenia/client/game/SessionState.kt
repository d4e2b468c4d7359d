package com.ralvenia.client.game

/** Who is playing, and where. */
data class SessionState(
    val playerId: String? = null,
    val playerName: String? = null,
    val characterId: String? = null,
    val serverUrl: String = DEFAULT_SERVER_URL,
)
