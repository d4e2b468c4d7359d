package com.ralvenia.client.ui.components.character

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/** The dyes of an outfit's four regions, each an index into [OUTFIT_PALETTE_HEX]. */
data class OutfitColorIndices(
    val head: Int = 0,
    val body: Int = 0,
    val legs: Int = 0,
    val feet: Int = 0,
) {
    fun toJson(): JSONObject = JSONObject().put("head", head).put("body", body).put("legs", legs).put("feet", feet)

    companion object {
        /** Null for a missing object or one lacking any of the four indices. */
        fun fromJson(json: JSONObject?): OutfitColorIndices? {
            if (json == null || listOf("head", "body", "legs", "feet").any { !json.has(it) }) return null
            return OutfitColorIndices(json.optInt("head"), json.optInt("body"), json.optInt("legs"), json.optInt("feet"))
        }
    }
}

/** The dye palette, in index order. */
val OUTFIT_PALETTE_HEX: List<Color> = listOf(
    Color(0xFFB0B0B0), Color(0xFFF0E6D2), Color(0xFF8B5A2B), Color(0xFF3A2A1A),
    Color(0xFFC0392B), Color(0xFFE67E22), Color(0xFFF1C40F), Color(0xFF27AE60),
    Color(0xFF16A085), Color(0xFF2980B9), Color(0xFF2C3E8F), Color(0xFF8E44AD),
    Color(0xFFD35400), Color(0xFF7F8C8D), Color(0xFF1A1A1A), Color(0xFFFFFFFF),
)
