/*
 * The two report statuses, read and written as lowercase "open" and "resolved".
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ModReportStatus {
    @SerialName("open") OPEN,
    @SerialName("resolved") RESOLVED,
}
