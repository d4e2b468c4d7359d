package com.ralvenia.client.protocol

/**
 * Why a rune-casting attempt was turned away. Carried as plain strings.
 */
object RunestoneDenialReason {
    /**
     * Kept as strings rather than an enum; they are meant to match the wire value of the reason
     * field.
     */
    const val NOT_NEAR_TABLE = "not_near_table"
    const val COOLDOWN = "cooldown"
    const val RATE_LIMITED = "rate_limited"
    const val NOT_AUTHORIZED = "not_authorized"
}
