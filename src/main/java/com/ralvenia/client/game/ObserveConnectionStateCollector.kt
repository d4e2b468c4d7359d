/*
 * Keeps GameStore's connectionState in step with the WebSocket client, applying each emission
 * atomically through the shared _state flow and resetting world-bound fields whenever the
 * connection is anywhere other than InWorld.
 */
package com.ralvenia.client.game

import com.ralvenia.client.network.ConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors the client's connection state into [GameStore]'s state.
 */
internal class ObserveConnectionStateCollector(private val store: GameStore) : FlowCollector<ConnectionState> {
    /**
     * Records an emission only while it still matches the client's current connection state.
     * Outside the world, clears transient world and UI fields and drops a dialogue
     * that is awaiting a herald reply.
     */
    override suspend fun emit(value: ConnectionState) {
        store._state.update { current ->
            val isCurrent = store.wsClient.connectionState.value == value
            // The check runs inside update, so it is repeated if update retries. An emission that
            // no longer equals the client's live state is stale and leaves state untouched, for
            // example a late Connecting after the client is already InWorld.
            if (isCurrent) {
                val wentInWorld = value == ConnectionState.InWorld
                current.copy(
                    connection = value,
                    world = if (wentInWorld) current.world else current.world.copy(selectedTarget = null),
                    ui = if (wentInWorld) current.ui else current.ui.copy(
                        npcDialogue = current.ui.npcDialogue
                            ?.takeIf { !it.awaitingHeraldReply },
                        witness = null,
                        witnessExpiresAtMs = 0L,
                    ),
                )
            } else current
        }
    }

}
