package com.ralvenia.client.protocol

/** The tile kinds of a map's tiles list, by their wire code. */
enum class TileCode(val code: Int) {
    GRASS(0),
    STONE(1),
    WALL(2),
    WATER(3),
    DOOR(4),
    TUTORIAL_MOVE(5),
    TUTORIAL_CHAT(6),
    TUTORIAL_TEM(7),
    GATE_TO_AZURA(8),
    UNKNOWN(-1),
    ;

    companion object {
        /** A code no constant carries reads as UNKNOWN. */
        fun fromCode(code: Int): TileCode = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
