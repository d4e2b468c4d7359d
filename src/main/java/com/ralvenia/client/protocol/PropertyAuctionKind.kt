/*
 * Holds the string codes that mark an auction as primary or resale.
 */
package com.ralvenia.client.protocol

object PropertyAuctionKind {
    const val PRIMARY = "primary"
    const val RESALE = "resale"
}
