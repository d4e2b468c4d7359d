package com.ralvenia.client.protocol

/** How well an NPC knows the character. */
object NpcRecognitionTier {
    /**
     * These strings must match the wire values of NpcDialogueMessage.tier exactly, in lowercase.
     */
    const val STRANGER = "stranger"
    const val SEEN = "seen"
    const val RECOGNIZED = "recognized"
}
