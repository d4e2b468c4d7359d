package com.ralvenia.client.game

/** A movable piece that lives on top of the cottage's fixed rooftop /
 *  wall / door sprites, with its asset id and default position. */
data class CottageFurniturePiece(
    val id: String,
    val assetId: String,
    val defaultX: Int,
    val defaultY: Int,
)
