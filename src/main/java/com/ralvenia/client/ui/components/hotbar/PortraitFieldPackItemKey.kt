/*
 * Looks up the item at a grid index and returns its computed key.
 */
package com.ralvenia.client.ui.components.hotbar

private class PortraitFieldPackItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
