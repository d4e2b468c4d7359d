/*
 * Issues action IDs as random UUID strings, with no shared counter state.
 */
package com.ralvenia.client.actions

import java.util.UUID

class UuidActionIdGenerator : ActionIdGenerator {
    override fun nextId(): String = UUID.randomUUID().toString()
}
