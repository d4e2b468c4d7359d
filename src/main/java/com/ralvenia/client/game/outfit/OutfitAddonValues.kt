/*
 * Minimal string key-value storage that both outfit stores read and write through.
 */
package com.ralvenia.client.game.outfit

interface OutfitAddonValues {
    operator fun get(key: String): String?
    fun put(key: String, value: String)
}
