/*
 * Adapts a span function that works on items into the index-based span callback a lazy grid
 * expects, by looking up each index in items.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class PortraitFieldPackItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * items[index] throws for an out-of-range index, so items must hold every index the grid asks
     * for.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): androidx.compose.foundation.lazy.grid.GridItemSpan = span(scope, items[index])
}
