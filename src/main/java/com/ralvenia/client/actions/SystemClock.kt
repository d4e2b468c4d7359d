package com.ralvenia.client.actions

/** The wall clock. */
object SystemClock : Clock {
    override fun nowMs(): Long = System.currentTimeMillis()
}
