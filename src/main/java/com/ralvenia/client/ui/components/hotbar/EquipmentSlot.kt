/*
 * Lists eight equipment slots in a fixed order, each with a display title, a slot key and a
 * one-character glyph.
 */
package com.ralvenia.client.ui.components.hotbar

/**
 * Equipment slots, each with a display title, a slot key and a glyph.
 */
enum class EquipmentSlot(val title: String, val slot: String, val symbol: String) {
    HELMET("Helmet", "head", "⌒"),
    ARMOR("Armor", "body", "♜"),
    LEGS("Legs", "legs", "Π"),
    BOOTS("Boots", "feet", "⌞"),
    WEAPON("Weapon", "hand", "†"),
    SHIELD("Shield", "shield", "⬟"),
    RING("Ring", "ring", "○"),
    /**
     * Slot keys need not match titles, since this one uses trinket.
     */
    AMULET("Amulet", "trinket", "♢"),
}
