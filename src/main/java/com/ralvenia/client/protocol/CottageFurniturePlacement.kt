/*
 * Holds a string id with integer x and y, serializable via kotlinx.serialization.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.Serializable

@Serializable
data class CottageFurniturePlacement(
    val id: String,
    val x: Int,
    val y: Int,
)
