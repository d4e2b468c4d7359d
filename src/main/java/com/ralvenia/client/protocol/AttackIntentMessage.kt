/*
 * Carries a combat request naming the target the client wants to attack.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── Combat ────────────────────────────────────────────────────────────────

@Serializable
@SerialName("attack_intent")
data class AttackIntentMessage(
    @SerialName("target_id") val targetId: String,
) : ClientMessage() {
    /**
     * Kept equal to the SerialName tag above; both read attack_intent.
     */
    override val type: String = "attack_intent"
}
