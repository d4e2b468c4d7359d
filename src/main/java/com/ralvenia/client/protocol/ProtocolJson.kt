/*
 * The wire form of the game protocol: one Json configuration, client messages sent with their
 * "type" once, server messages read by their "type".
 */
@file:OptIn(ExperimentalSerializationApi::class)

package com.ralvenia.client.protocol

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Unknown fields are skipped and absent optional ones keep their defaults. Client messages carry
 * their type as a field of their own, so no class discriminator is added when encoding; decoding
 * a [ServerMessage] still picks its class by "type".
 */
val ProtocolJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
    classDiscriminatorMode = ClassDiscriminatorMode.NONE
}

/** The JSON text of [message], its "type" first and once. */
fun encodeClientMessage(message: ClientMessage): String {
    val fields = ProtocolJson.encodeToJsonElement(ClientMessage.serializer(), message).jsonObject
    return JsonObject(mapOf("type" to JsonPrimitive(message.type)) + fields).toString()
}

/** Reads one server message; throws SerializationException for an unknown or malformed one. */
fun decodeServerMessage(text: String): ServerMessage =
    ProtocolJson.decodeFromString(ServerMessage.serializer(), text)
