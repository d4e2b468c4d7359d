/*
 * Looks up the item at a grid index, then returns that item's content type.
 */
package com.ralvenia.client.ui.components.hotbar

private class PortraitFieldPackItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
