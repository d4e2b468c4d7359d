package com.ralvenia.client.game

/** What the screen shows besides the world: dialogue, notices, status lines and switches. */
data class UiState(
    val healthCheck: HealthCheckState? = null,
    val connectionDiagnostics: ConnectionDiagnostics? = null,
    val npcDialogue: NpcDialogueStatus? = null,
    /** A witness challenge from the server, shown until answered or [witnessExpiresAtMs]. */
    val witness: String? = null,
    val witnessExpiresAtMs: Long = 0L,
    val statusMessage: String? = null,
    val errorMessage: String? = null,
    val runestoneCooldownUntilMs: Long = 0L,
    val chatOpen: Boolean = false,
    val pickupNotice: PickupNotice? = null,
    val showChronicle: Boolean = false,
    val showDebugDrawer: Boolean = false,
    val debugLog: List<DebugLogEntry> = emptyList(),
)
