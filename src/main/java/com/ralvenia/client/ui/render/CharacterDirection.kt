/*
 * Four facing directions, each carrying a distinct row number from 0 to 3.
 */
package com.ralvenia.client.ui.render

enum class CharacterDirection(val row: Int) {
    SOUTH(0),
    NORTH(1),
    EAST(2),
    WEST(3),
}
