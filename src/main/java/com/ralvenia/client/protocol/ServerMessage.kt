/*
 * Sealed serializable root whose subclasses form the closed set of server message types.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed class ServerMessage
