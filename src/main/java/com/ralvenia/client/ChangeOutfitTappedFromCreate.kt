/*
 * Turns the activity's onChangeOutfitTapped into a no-argument function value for callbacks.
 */
package com.ralvenia.client

internal class ChangeOutfitTappedFromCreate(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.onChangeOutfitTapped()
}
