/*
 * Pairs each gear kind with a title, a slot key and a one-character symbol. Because the enum is
 * private, only this file can use it.
 */
package com.ralvenia.client.ui.components.hotbar

private enum class Gear(
    val title: String,
    val slot: String,
    val symbol: String
) {
    HELMET("Helmet", "head", "⌒"),
    ARMOR("Armor", "body", "♜"),
    LEGS("Legs", "legs", "Π"),
    BOOTS("Boots", "feet", "⌞"),
    WEAPON("Weapon", "hand", "†"),
    SHIELD("Shield", "shield", "⬟"),
    RING("Ring", "ring", "○"),
    AMULET("Amulet", "trinket", "♢")
}
