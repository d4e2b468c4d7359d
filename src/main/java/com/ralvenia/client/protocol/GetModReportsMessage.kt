/*
 * ClientMessage subtype tagged get_mod_reports, with an optional status and limit that both
 * default to null.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_mod_reports")
data class GetModReportsMessage(
    val status: ModReportStatus? = null,
    val limit: Int? = null,
) : ClientMessage() {
    /**
     * Holds the same string as the SerialName tag.
     */
    override val type: String = "get_mod_reports"
}
