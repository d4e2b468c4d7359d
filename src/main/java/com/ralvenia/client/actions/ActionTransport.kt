package com.ralvenia.client.actions

/**
 * Outbound transport for action intents.
 */
interface ActionTransport {
    /**
     * Suspends until the intent is handed off. Any exception reaches the caller of dispatch.
     */
    suspend fun send(intent: ActionIntent)
}
