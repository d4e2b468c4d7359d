package com.ralvenia.client.game

/**
 * Visible dialogue state for a single NPC.
 */
data class NpcDialogueStatus(
    val npcId: String,
    val placeId: String? = null,
    val tier: String? = null,
    val line: String? = null,
    val error: String? = null,
    /** The speaker's title and role, where the dialogue names them (the offline sandbox does). */
    val name: String? = null,
    val role: String? = null,
) {
    /**
     * True while the Herald has neither a line nor an error yet.
     */
    val awaitingHeraldReply: Boolean
        get() = npcId == "azura_herald" && line == null && error == null
}
