/*
 * Describes a server message holding a player's pressure metrics for the window from since to
 * until; the serial name marks this ServerMessage subtype in JSON.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When metrics or error_code are missing from the JSON, they decode as null; metrics stays as raw,
 * untyped JSON.
 */
@SerialName("pressure_metrics_snapshot")
@Serializable
data class PressureMetricsSnapshotMessage(
    @SerialName("player_id")
    val playerId: String,
    val since: String,
    val until: String,
    val status: String,
    val metrics: JsonElement? = null,
    @SerialName("error_code")
    val errorCode: String? = null,
) : ServerMessage()
