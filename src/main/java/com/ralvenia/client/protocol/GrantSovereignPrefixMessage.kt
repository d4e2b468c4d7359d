/*
 * Serializable client request tagged grant_sovereign_prefix that targets one player through
 * target_player_id and carries a true or false grant flag.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("grant_sovereign_prefix")
data class GrantSovereignPrefixMessage(
    @SerialName("target_player_id") val targetPlayerId: String,
    val grant: Boolean,
) : ClientMessage() {
    override val type: String = "grant_sovereign_prefix"
}
