/*
 * Maps a (character, sprite) pair to a stored addon state through the injected key-value store;
 * get decodes through fromValue, so a missing or unrecognized value reads as BASE.
 */
package com.ralvenia.client.game.outfit

/**
 * The player's chosen addon state per (character, outfit sprite), persisted through [OutfitAddonValues].
 * Default is BASE when nothing was chosen yet. Keys are built from a length-prefixed encoding of the
 * character id and sprite id, so a stored value can never be mistaken for another (character, sprite)
 * pair. Stored as a stringified bit value.
 */
class OutfitAddonStore(private val values: OutfitAddonValues) {
    /**
     * For example, character "ab" with sprite "x" gives "2:abx"; the length prefix marks where the
     * character id ends.
     */
    private fun key(characterId: String, spriteId: String): String =
        "${characterId.length}:$characterId$spriteId"

    fun get(characterId: String, spriteId: String): OutfitAddonState =
        OutfitAddonState.fromValue(values.get(key(characterId, spriteId)))

    fun put(characterId: String, spriteId: String, state: OutfitAddonState) {
        values.put(key(characterId, spriteId), state.bits.toString())
    }
}
