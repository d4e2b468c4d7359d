/*
 * Serializable client request to grant an integer amount of gold to the player sent as
 * target_player_id.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("grant_gold")
data class GrantGoldMessage(
    @SerialName("target_player_id") val targetPlayerId: String,
    val amount: Int,
) : ClientMessage() {
    override val type: String = "grant_gold"
}
