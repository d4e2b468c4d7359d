package com.ralvenia.client.ui.components.hotbar

/** Names and rarities of the item types, for items the server sends by type alone. */
object ItemPresentationCatalog {
    data class Presentation(val name: String, val rarity: ItemRarity)

    private val KNOWN: Map<String, Presentation> = mapOf(
        "healing_herb" to Presentation("Healing Herb", ItemRarity.COMMON),
        "training_slime_goo" to Presentation("Training Slime Goo", ItemRarity.COMMON),
        "city_rat_goo" to Presentation("City Rat Goo", ItemRarity.COMMON),
        "rune_lumen" to Presentation("Lumen Rune", ItemRarity.UNCOMMON),
        "rune_aegis" to Presentation("Aegis Rune", ItemRarity.UNCOMMON),
        "rune_vitalis" to Presentation("Vitalis Rune", ItemRarity.COMMON),
        "rune_ignis" to Presentation("Ignis Rune", ItemRarity.UNCOMMON),
        "rune_recall" to Presentation("Recall Rune", ItemRarity.RARE),
    )

    /** An unknown type is named from its id ("old_key" gives "Old key") and is common. */
    fun resolve(itemType: String): Presentation = KNOWN[itemType]
        ?: Presentation(itemType.replace('_', ' ').replaceFirstChar { it.uppercase() }, ItemRarity.COMMON)
}
