/*
 * Each invoke runs onCreateTapped on the activity given at construction, keeping that activity
 * referenced.
 */
package com.ralvenia.client

/** Bound reference to [CharacterCreateActivity.onCreateTapped]. */
internal class CreateTappedFromCreate(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.onCreateTapped()
}
