/*
 * Exposes the game state and an optional map to windows, with default getters pulling player,
 * inventory, chat, quest, dialogue, gold and name out of that state. The getters have no backing
 * fields and re-read state on every access, so implementers only supply state and map.
 */
package com.ralvenia.client.ui.windows

import com.ralvenia.client.game.ChatEntry
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.InventoryState
import com.ralvenia.client.game.NpcDialogueStatus
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.RookguardQuestProgress

interface WindowContentProvider {
    val state: GameState
    val map: MapData?

    val player: PlayerPublic? get() = state.world.me
    val inventory: InventoryState get() = state.inventory
    val messages: List<ChatEntry> get() = state.world.chatMessages
    /**
     * Null when there is no progression loop.
     */
    val quest: RookguardQuestProgress? get() = state.progression.loop?.rookguardQuest
    val dialogue: NpcDialogueStatus? get() = state.ui.npcDialogue
    val gold: Int? get() = state.economy.gold
    val playerName: String? get() = state.session.playerName
}
