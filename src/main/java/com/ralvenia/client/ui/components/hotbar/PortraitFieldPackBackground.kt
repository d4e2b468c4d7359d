/*
 * Draws one empty square slot for a grid index. It is a dark, bordered box whose whole area is
 * covered by a nine-slice texture from the HUD thumb atlas. The index is never read, so every slot
 * looks the same.
 */
package com.ralvenia.client.ui.components.hotbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralvenia.client.ui.theme.NineSliceBox
import com.ralvenia.client.ui.theme.UiTextures

private class PortraitFieldPackBackground(
    private val textures: UiTextures,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        with(scope) {
            // aspectRatio(1f) makes the height follow the full width, so the grid's column width
            // sets the slot size.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .background(Color(0xFF242622))
                        .border(1.dp, Color(0xFF55574E)),
                contentAlignment = Alignment.TopStart,
            ) {
                // matchParentSize stretches the texture over the box without changing the box's
                // own measured size, and the content is empty so only the texture draws.
                NineSliceBox(
                    texture = textures.hudThumbCell,
                    slice = textures.hudThumbSlice,
                    modifier = Modifier.matchParentSize(),
                    fillCenter = true,
                    content = {},
                )
            }
        }
    }
}
