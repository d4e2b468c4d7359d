/*
 * Pairs a direction with a column, defaulting to SOUTH (row 0) and column 0.
 */
package com.ralvenia.client.ui.render

data class CharacterFrame(
    val direction: CharacterDirection = CharacterDirection.SOUTH,
    val column: Int = 0,
)
