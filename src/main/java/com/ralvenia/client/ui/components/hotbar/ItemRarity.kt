/*
 * Four item rarities, serialized under lowercase names, each with an ARGB color, a display name
 * such as "Legendary" and a flag that only LEGENDARY sets to require Tier 3 confirmation.
 */
package com.ralvenia.client.ui.components.hotbar

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * アイテムレアリティ定義。
 */
@Serializable
enum class ItemRarity {
    /**
     * JSON must carry the lowercase names, not the constant names.
     */
    @SerialName("common")
    COMMON,
    @SerialName("uncommon")
    UNCOMMON,
    @SerialName("rare")
    RARE,
    @SerialName("legendary")
    LEGENDARY;

    /** レアリティ色（ARGB）。 */
    val colorHex: Long
        get() = when (this) {
            // The leading FF byte sets alpha to fully opaque.
            COMMON -> 0xFFB0B0B0
            UNCOMMON -> 0xFF4CAF50
            RARE -> 0xFF2196F3
            LEGENDARY -> 0xFFFF9800
        }

    /**
     * Tier 3 確認ダイアログが必要か（LEGENDARY のとき）。
     */
    val requiresTier3Confirm: Boolean
        get() = this == LEGENDARY

    /** 表示名（先頭のみ大文字） */
    val displayName: String
        get() = name.lowercase().replaceFirstChar { it.uppercase() }
}
