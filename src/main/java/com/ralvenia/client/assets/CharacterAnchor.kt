/*
 * Holds an integer x/y anchor point, serialized under keys x and y.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.Serializable

@Serializable
data class CharacterAnchor(val x: Int, val y: Int)
