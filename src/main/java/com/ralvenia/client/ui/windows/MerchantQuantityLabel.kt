/*
 * Shows the integer held by a shared MutableIntState. Reading intValue during composition means
 * any write to that state, such as a stepper press, recomposes the label.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralvenia.client.ui.theme.BitmapText

/** Centered quantity value shown between the merchant stepper buttons. */
internal class MerchantQuantityLabel(
    private val quantityState: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: BoxScope,
    ) {
        // Centering uses the caller's BoxScope, so this must run inside a Box content lambda.
        BitmapText(quantityState.intValue.toString(), with(scope) { Modifier.align(Alignment.Center) })
    }
}
