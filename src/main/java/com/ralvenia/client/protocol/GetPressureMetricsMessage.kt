/*
 * ClientMessage subtype tagged get_pressure_metrics, carrying optional since and until strings
 * that both default to null.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_pressure_metrics")
data class GetPressureMetricsMessage(
    val since: String? = null,
    val until: String? = null,
) : ClientMessage() {
    /**
     * Holds the same string as the SerialName tag.
     */
    override val type: String = "get_pressure_metrics"
}
