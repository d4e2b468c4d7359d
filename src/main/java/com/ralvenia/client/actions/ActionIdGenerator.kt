package com.ralvenia.client.actions

/** Generates IDs for action intents. */
interface ActionIdGenerator {
    /**
     * Each call is expected to return a fresh id, because every dispatched intent takes one.
     */
    fun nextId(): String
}
