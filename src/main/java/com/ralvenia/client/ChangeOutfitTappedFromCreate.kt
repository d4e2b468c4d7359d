/*
 * Turns the activity's onChangeOutfitTapped into a no-argument function value for callbacks.
 */
package com.ralvenia.client

private class ChangeOutfitTappedFromCreate(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.onChangeOutfitTapped()
}
