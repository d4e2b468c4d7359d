/*
 * Calls onLoginTapped on the held activity each time it is invoked as a function.
 */
package com.ralvenia.client

internal class LoginTappedFromResult(
    private val receiver: CharacterCreateActivity,
) : () -> Unit {
    override fun invoke() = receiver.onLoginTapped()
}
