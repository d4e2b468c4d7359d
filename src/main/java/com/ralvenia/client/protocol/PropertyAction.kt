/*
 * Holds the string codes for house actions: buying, listing, unlisting, and opening, bidding on or
 * cancelling an auction.
 */
package com.ralvenia.client.protocol

object PropertyAction {
    const val BUY_HOUSE = "buy_house"
    const val LIST_HOUSE = "list_house"
    const val UNLIST_HOUSE = "unlist_house"
    const val OPEN_HOUSE_AUCTION = "open_house_auction"
    const val PLACE_HOUSE_BID = "place_house_bid"
    const val CANCEL_HOUSE_AUCTION = "cancel_house_auction"
}
