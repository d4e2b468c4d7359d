package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any actor on the map as others see it: players, NPCs and creatures, told apart by id prefix
 * ("npc:", "mob:") and kind.
 */
@Serializable
data class PlayerPublic(
    val id: String,
    val name: String,
    val x: Int,
    val y: Int,
    val status: PlayerStatus = PlayerStatus.ALIVE,
    @SerialName("sprite_id") val spriteId: String = "",
    val kind: String? = null,
    val hp: Int? = null,
    @SerialName("max_hp") val maxHp: Int? = null,
    val reputation: Int? = null,
    @SerialName("rune_light_until_ms") val runeLightUntilMs: Long? = null,
    @SerialName("rune_ward_until_ms") val runeWardUntilMs: Long? = null,
) {
    /** Hit points for the bars, when both values are known. */
    val health: PlayerHealth?
        get() = if (hp != null && maxHp != null && maxHp > 0) PlayerHealth(hp, maxHp) else null
}
