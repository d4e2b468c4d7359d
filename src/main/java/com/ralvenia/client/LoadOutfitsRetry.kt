/*
 * Holds one activity and forwards every call to its loadOutfits, usable as any () -> Unit.
 */
package com.ralvenia.client

/** Bound reference to [CharacterCreateActivity.loadOutfits], used to retry after an error. */
internal class LoadOutfitsRetry(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.loadOutfits()
}
