/*
 * Holds the string codes for why a house or auction action was refused: gold, price, unknown plot,
 * ownership, listing or auction state, own or existing bids, and low bids.
 */
package com.ralvenia.client.protocol

object PropertyAuctionDenialReason {
    const val INSUFFICIENT_GOLD = "insufficient_gold"
    const val INVALID_PRICE = "invalid_price"
    const val UNKNOWN_PLOT = "unknown_plot"
    const val NOT_OWNER = "not_owner"
    const val ALREADY_LISTED = "already_listed"
    const val ALREADY_AUCTIONING = "already_auctioning"
    const val NOT_AUCTIONING = "not_auctioning"
    const val AUCTION_CLOSED = "auction_closed"
    const val CANNOT_BID_OWN = "cannot_bid_own"
    const val HAS_BIDS = "has_bids"
    const val BID_TOO_LOW = "bid_too_low"
}
