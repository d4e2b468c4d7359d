package com.ralvenia.client.actions

/** Provides the current time in milliseconds. */
fun interface Clock {
    /**
     * Read once per dispatch to timestamp the pending chronicle event.
     */
    fun nowMs(): Long
}
