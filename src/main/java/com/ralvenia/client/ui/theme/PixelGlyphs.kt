/*
 * Maps characters to bitmap glyph indices by their position in one string and tests whether text
 * is drawable.
 */
package com.ralvenia.client.ui.theme

/**
 * Character order of the bitmap glyphs: a character's position in [ORDER]
 * is its glyph index. Text containing any other character (spaces aside)
 * is not supported by the bitmap font.
 */
object PixelGlyphs {
    const val ORDER: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
        "0123456789" +
        ".,:!/-()%+?_'\"·;=*#&<>[]×\$@~" +
        "abcdefghijklmnopqrstuvwxyz" +
        "ćńóśźĆŃÓŚŹżŻąęĄĘłŁ"

    fun index(character: Char): Int? = ORDER.indexOf(character).takeIf { it >= 0 }

    /**
     * Spaces pass without needing a glyph, and an empty string returns true.
     */
    fun supports(text: String): Boolean = text.all { it == ' ' || index(it) != null }
}
