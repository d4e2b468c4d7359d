package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

/**
 * A message the client sends. Each subclass names its wire [type], which [encodeClientMessage]
 * writes once, beside the message's own fields.
 */
@Serializable
sealed class ClientMessage {
    abstract val type: String
}
