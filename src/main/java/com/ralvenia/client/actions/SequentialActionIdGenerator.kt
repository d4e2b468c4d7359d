/*
 * Issues action IDs from an atomic counter, so concurrent callers each get a distinct number,
 * starting at 1.
 */
package com.ralvenia.client.actions

import java.util.concurrent.atomic.AtomicLong

class SequentialActionIdGenerator(
    private val prefix: String = "a"
) : ActionIdGenerator {
    private val counter = AtomicLong(0L)

    override fun nextId(): String {
        val n = counter.incrementAndGet()
        // The third call with prefix "a" yields "a-0003"; past 9999 the number just grows wider,
        // since padding never truncates.
        return "$prefix-${n.toString().padStart(4, '0')}"
    }

    /** Reset the counter to zero. */
    fun reset() {
        counter.set(0L)
    }
}
