/*
 * Holds a fixed, unchanging list of three loot item names.
 */
package com.ralvenia.client.ui.windows

object PlaceholderLootProvider {
    val items: List<String> = listOf(
        "Training Slime Goo",
        "Pebble",
        "Slime Sample",
    )
}
