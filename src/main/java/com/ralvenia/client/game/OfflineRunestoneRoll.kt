/*
 * Picks an element from a seed without contacting the server and builds a status message that
 * compares the pick with the player's guess, if one was given. The same seed always gives the same
 * element.
 */

package com.ralvenia.client.game

import com.ralvenia.client.protocol.Element

/** Simule hors ligne un tirage de Runestone déterminé par la graine. */
fun simulateOfflineRunestoneRoll(guess: Element?, seed: Long): Pair<Element, String> {
    val elements = Element.entries
    // The seed is divided by 137 before taking the remainder, and negative remainders are shifted
    // up. With six elements, seed 1000 gives 7 % 6 = 1, and seed -300 gives -2, which becomes 4.
    val index = ((seed / 137L) % elements.size).toInt().let { if (it < 0) it + elements.size else it }
    val rolled = elements[index]
    val rolledLabel = SpellRuneCatalog.elementLabel(rolled)
    val message = when {
        // A null guess means no guess was made, so the message only reports the rolled element.
        guess == null ->
            "Offline preview · Runestone rolled $rolledLabel."
        guess == rolled ->
            "Offline preview · Runestone rolled $rolledLabel (matched guess!)."
        else ->
            "Offline preview · Runestone rolled $rolledLabel " +
                "(guessed ${SpellRuneCatalog.elementLabel(guess)})."
    }
    return rolled to message
}
