/*
 * Each invoke calls onSelectTapped again on the same activity, with no guard against repeats.
 */
package com.ralvenia.client

/** Bound reference to [CharacterCreateActivity.onSelectTapped]. */
private class SelectTappedFromCreate(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.onSelectTapped()
}
