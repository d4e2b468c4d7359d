/*
 * Fixed window content over GameState.INITIAL with no map, so all derived provider properties read
 * the initial state.
 */
package com.ralvenia.client.ui.windows

import com.ralvenia.client.game.GameState
import com.ralvenia.client.protocol.MapData

object ExampleWindowContent : WindowContentProvider {
    override val state: GameState = GameState.INITIAL
    override val map: MapData? = null

    const val marker = "EXAMPLE"
}
