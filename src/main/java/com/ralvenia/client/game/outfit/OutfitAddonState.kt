/*
 * Lists the four addon combinations; bit 0 enables addon1 and bit 1 enables addon2, matching the
 * masks OutfitAddonCompositor tests.
 */
package com.ralvenia.client.game.outfit

enum class OutfitAddonState(val bits: Int) {
    BASE(0b00),
    ADDON1(0b01),
    ADDON2(0b10),
    ADDON1_ADDON2(0b11);

    companion object {
        /** Stored-choice → enum; an unknown value degrades to BASE, never throws. */
        fun fromValue(value: String?): OutfitAddonState =
            entries.firstOrNull { it.bits.toString() == value } ?: BASE
    }
}
