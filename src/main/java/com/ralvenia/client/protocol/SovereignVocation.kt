package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The starter paths a character can vow to in Oath Hall. */
@Serializable
enum class SovereignVocation {
    @SerialName("warden") WARDEN,
    @SerialName("artisan") ARTISAN,
    @SerialName("scholar") SCHOLAR,
}
