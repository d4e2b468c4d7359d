package com.ralvenia.client.actions

/** Mutable clock that only moves when set or advanced. */
class FixedClock(var timeMs: Long = 0L) : Clock {
    override fun nowMs() = timeMs
    fun advance(ms: Long) {
        // Adding a negative ms moves the time backwards. For example, 1000 plus -200 gives 800.
        timeMs += ms
    }
}
