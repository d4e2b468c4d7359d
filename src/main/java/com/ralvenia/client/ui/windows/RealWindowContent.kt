/*
 * Window content backed by a supplied game state and optional map.
 */
package com.ralvenia.client.ui.windows

import com.ralvenia.client.game.GameState
import com.ralvenia.client.protocol.MapData

data class RealWindowContent(
    override val state: GameState,
    override val map: MapData?,
) : WindowContentProvider
