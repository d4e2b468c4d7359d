/*
 * Holds the millisecond constants that pace a single step's glide and the hold-to-walk repeat.
 */
package com.ralvenia.client.ui.render

/**
 * Tempo do movimento (glide de um passo) e cadência do hold-to-walk (auto-repeat), em ms.
 * MOVE_REPEAT_MS == GLIDE_MS: um passo termina quando o próximo começa.
 */
object MovementTiming {
    const val GLIDE_MS: Long = 130
    const val MOVE_REPEAT_MS: Long = 130
}
