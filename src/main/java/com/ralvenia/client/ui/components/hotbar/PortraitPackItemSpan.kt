/*
 * Adapts a span function taking an entry into the index-based form a lazy grid expects.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class PortraitPackItemSpan(
    private val span: (LazyGridItemSpanScope, PortraitEntry) -> GridItemSpan,
    private val items: List<PortraitEntry>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override
  /**
   * The index is looked up in items, so it must be within the list's bounds.
   */
  fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
