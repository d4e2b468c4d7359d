/*
 * Holds five BoxScope lambdas whose bodies draw nothing, so passing any of them fills a required
 * content slot while leaving the box visually empty.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Shared empty box contents for the portrait field pack.
 */
object ComposableSingletonsPortraitFieldPackKt {
    /**
     * All five bodies are identical and empty, so choosing one over another changes nothing on
     * screen.
     */
    internal val lambda_1: @Composable BoxScope.() -> Unit = {
    }

    internal val lambda_2: @Composable BoxScope.() -> Unit = {
    }

    internal val lambda_3: @Composable BoxScope.() -> Unit = {
    }

    internal val lambda_4: @Composable BoxScope.() -> Unit = {
    }

    internal val lambda_5: @Composable BoxScope.() -> Unit = {
    }
}
