/*
 * A key function that always returns null, whatever item it gets.
 */
package com.ralvenia.client.ui.components.hotbar

private object PortraitFieldPackNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
