/*
 * Lists the spell runes with the item type that unlocks each, plus the title, effect text and
 * glyph shown for it.
 */
package com.ralvenia.client.game

/** The spell runes, keyed by their inventory item type. */
enum class RuneSpell(
    val runeType: String,
    val title: String,
    val effect: String,
    val glyph: String,
) {
    VITALIS("rune_vitalis", "Vitalis", "Restore up to 5 HP.", "♥"),
    LUMEN("rune_lumen", "Lumen", "Light your surroundings for 60 seconds.", "✦"),
    IGNIS("rune_ignis", "Ignis", "Strike a nearby creature for 2 damage.", "✴"),
    AEGIS("rune_aegis", "Aegis", "Ward one incoming strike for 15 seconds.", "◇"),
    RECALL("rune_recall", "Recall", "Return to this zone’s sanctuary.", "↶"),
    ;

    companion object {
        /**
         * Scans the entries in order; any item type that is not a rune yields null.
         */
        fun forItem(type: String): RuneSpell? = entries.firstOrNull { it.runeType == type }
    }
}
