/*
 * Holds integer fields w and h, serialized under those same key names.
 */
package com.ralvenia.client.assets

import kotlinx.serialization.Serializable

@Serializable
data class CharacterDimensions(val w: Int, val h: Int)
