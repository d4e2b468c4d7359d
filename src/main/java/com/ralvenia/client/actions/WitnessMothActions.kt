/*
 * Chooses which witness moth actions to offer, based on the play loop's progress.
 */

package com.ralvenia.client.actions

import com.ralvenia.client.protocol.PlayLoopProgress

fun witnessMothActions(loop: PlayLoopProgress?): List<WitnessMothAction> {
    val available = loop?.witnessMothBloomActions
    // An explicit list wins even when it is empty, and the result keeps enum order. For example, a
    // list holding only VERIFY_TESTIMONY's skillId yields just that action.
    if (available != null) return WitnessMothAction.entries.filter { available.contains(it.skillId) }
    // Without an explicit action list, offer every action while the bloom event is active.
    return when (loop?.lastEvent) {
        "witness_moth_bloom_signal", "witness_moth_bloom_investigation" -> WitnessMothAction.entries
        else -> emptyList()
    }
}
