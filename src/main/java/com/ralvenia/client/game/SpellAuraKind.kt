/*
 * Lists the aura a spell can leave: none, light or ward.
 */
package com.ralvenia.client.game

enum class SpellAuraKind { NONE, LIGHT, WARD }
