package com.ralvenia.client.ui.theme

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

// Empty content for a NineSliceBox that draws only its frame.
internal val emptyNineSliceContent: @Composable BoxScope.() -> Unit = { }
