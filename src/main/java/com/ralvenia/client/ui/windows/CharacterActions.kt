/*
 * Bundles five independent boolean flags, one for each character action.
 */
package com.ralvenia.client.ui.windows

data class CharacterActions(
    val enter: Boolean,
    val outfit: Boolean,
    val delete: Boolean,
    val create: Boolean,
    val save: Boolean
)
