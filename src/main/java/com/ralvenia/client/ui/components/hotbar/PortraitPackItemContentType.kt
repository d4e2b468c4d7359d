/*
 * Maps a grid index to its entry's content type through the held list.
 */
package com.ralvenia.client.ui.components.hotbar

internal class PortraitPackItemContentType(
    private val contentType: (PortraitEntry) -> Any?,
    private val items: List<PortraitEntry>,
): (Int) -> Any? {
  override
  fun invoke(index: Int): Any? = contentType(items[index])
}
