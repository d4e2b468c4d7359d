package com.ralvenia.client.game

/**
 * The outfits the client knows: the catalog id the identity service uses, the sprite id the game
 * server sends for it, and the sprite sheet bundled with the app.
 */
object OutfitIdentity {
    data class Entry(
        val outfitId: String,
        val sex: String,
        val name: String,
        val hidden: Boolean,
        val protocolSpriteId: String,
        val bundledSpriteId: String,
    )

    val TABLE: List<Entry> = listOf(
        Entry("citizen_male", "male", "Citizen", false, "player_citizen_male", "citizen_male_01"),
        Entry("citizen_female", "female", "Citizen", false, "player_citizen_female", "citizen_female_01"),
        Entry("hunter_male", "male", "Hunter", false, "player_hunter_male", "hunter_male_01"),
        Entry("hunter_female", "female", "Hunter", false, "player_hunter_female", "hunter_female_01"),
        Entry("warden_male", "male", "Warden", true, "player_warden_male", "warden_male_01"),
    )

    fun byOutfitId(outfitId: String): Entry? = TABLE.firstOrNull { it.outfitId == outfitId }

    fun bundledSpriteId(outfitId: String): String? = byOutfitId(outfitId)?.bundledSpriteId

    /** The entry whose protocol or bundled sprite id is [spriteId]. */
    fun bySpriteId(spriteId: String?): Entry? = TABLE.firstOrNull { it.protocolSpriteId == spriteId || it.bundledSpriteId == spriteId }

    /**
     * The outfit's name, found by outfit id or by either sprite id; the given name wins when there
     * is one, and "Adventurer" stands for anything unknown.
     */
    fun identityLabel(name: String?, outfitId: String?, spriteId: String?): String {
        if (!name.isNullOrBlank()) return name
        val entry = outfitId?.let(::byOutfitId) ?: bySpriteId(spriteId)
        return entry?.name ?: "Adventurer"
    }
}
