/*
 * Fixed buy and sell lists pairing item names with integer amounts.
 */
package com.ralvenia.client.ui.windows

object PlaceholderMerchantProvider {
    val buy: List<Pair<String, Int>> = listOf(
        "Linen Leggings" to 24,
        "Threadbare Cloak" to 18,
        "Walking Boots" to 30,
        "Healing Herb" to 6,
        "Ration" to 4,
    )

    /**
     * Some sell names also appear in PlaceholderLootProvider.items.
     */
    val sell: List<Pair<String, Int>> = listOf(
        "Training Slime Goo" to 2,
        "Pebble" to 1,
        "Slime Sample" to 3,
        "Canal Fish" to 4,
        "Padded Helmet" to 8,
    )
}
