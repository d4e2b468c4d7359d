/*
 * Holds a server message reporting a rejected combat action and its reason.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In polymorphic serialization, "combat_rejected" names this class in the type discriminator.
 */
@Serializable
@SerialName("combat_rejected")
public data class CombatRejectedMessage(
    val reason: String,
) : ServerMessage()
