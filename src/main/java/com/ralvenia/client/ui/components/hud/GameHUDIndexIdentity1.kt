package com.ralvenia.client.ui.components.hud

/**
 * Maps an index to itself, e.g. 3 to 3.
 */
private object GameHUDIndexIdentity1 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
