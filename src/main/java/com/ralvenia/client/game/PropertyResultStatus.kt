package com.ralvenia.client.game

/** The answer to the last house request. */
data class PropertyResultStatus(
    val action: String,
    val propertyId: String,
    val success: Boolean,
    val reason: String? = null,
)
