package com.ralvenia.client.ui.components.hud

/**
 * Maps an index to itself, e.g. 5 to 5.
 */
private object GameHUDIndexIdentity2 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
