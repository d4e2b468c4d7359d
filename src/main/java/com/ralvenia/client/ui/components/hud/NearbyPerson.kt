/*
 * Pairs a nearby player's public data with their latest chat entry, which may be null.
 */
package com.ralvenia.client.ui.components.hud

import com.ralvenia.client.game.ChatEntry
import com.ralvenia.client.protocol.PlayerPublic

data class NearbyPerson(
    val actor: PlayerPublic,
    val lastMessage: ChatEntry?,
)
