package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A delivery station or a refinery. */
@Serializable
data class GatherStationPublic(
    @SerialName("station_id") val stationId: String,
)
