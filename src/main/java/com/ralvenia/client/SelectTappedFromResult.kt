/*
 * Forwards exactly like SelectTappedFromCreate: each invoke calls the held activity's
 * onSelectTapped.
 */
package com.ralvenia.client

internal class SelectTappedFromResult(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.onSelectTapped()
}
