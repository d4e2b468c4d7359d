package com.ralvenia.client.ui.components.window

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralvenia.client.ui.theme.BitmapText

// Title content of WindowScaffold's frame: the title in upper case, gold, aligned to the start.
internal fun windowScaffoldTitleContent(title: String): @Composable BoxScope.() -> Unit = {
    BitmapText(
        text = title.uppercase(),
        modifier = Modifier.align(Alignment.CenterStart),
        color = windowGold,
    )
}
