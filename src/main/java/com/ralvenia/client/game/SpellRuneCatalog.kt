/*
 * Holds the client's fixed list of spells and runes, plus the helpers that read it. Spells are
 * looked up by id. Runestone slots use their own string id form, which the helpers build, parse
 * and validate, so a pinned slot id can point to either a spell or a runestone element. The
 * combat-zone check reads landmarks, nearby mobs and the current map to decide whether the player
 * is in combat. The rune helpers count the matching inventory items and format that count for
 * display.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.MapLandmark
import com.ralvenia.client.protocol.MapName
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import kotlin.math.abs

/**
 * Données locales sorts / runes. Source de vérité catalogue client ;
 * sorts purs avec [SpellDefinition.previewOnly] sans handler serveur.
 */
object SpellRuneCatalog {
    /**
     * Upper bound on how many slot ids can be pinned; the default pinned list below uses five of
     * them.
     */
    const val MAX_PINNED_SLOTS = 6
    /**
     * Distance in tiles, measured as max(|dx|, |dy|), within which a living mob puts the player in
     * combat.
     */
    const val COMBAT_ZONE_MOB_RADIUS = 6

    /** Cooldown Runestone (ms). */
    const val RUNESTONE_COOLDOWN_MS = 2_000L

    /** Identifiant de la table Runestone de Rookguard. */
    const val RUNESTONE_TABLE_ID = "rookguard_runestone_table_01"

    /** Durée estimative Rune Light (Lumen). */
    const val RUNE_LIGHT_DURATION_MS = 60_000L

    /** Durée estimative Rune Ward (Aegis). */
    const val RUNE_WARD_DURATION_MS = 15_000L

    /**
     * Lookups go through this list with find, so its order decides which entry wins if two ids
     * were ever equal.
     */
    val SPELLS: List<SpellDefinition> = listOf(
        SpellDefinition(
            id = "rune_lumen",
            name = "Rune Light (Lumen)",
            shortLabel = "Light",
            glyph = "✦",
            element = Element.LIGHT,
            cooldownMs = 2_000L,
            description = "Consumes an owned Lumen rune. Illuminates your surroundings for 60 seconds.",
            runeItemType = "rune_lumen",
            auraKind = SpellAuraKind.LIGHT,
            auraDurationMs = RUNE_LIGHT_DURATION_MS,
        ),
        SpellDefinition(
            id = "rune_aegis",
            name = "Rune Ward (Aegis)",
            shortLabel = "Ward",
            glyph = "◇",
            element = Element.WATER,
            cooldownMs = 2_000L,
            description = "Consumes an owned Aegis rune. Absorbs one hit or expires after 15 seconds.",
            runeItemType = "rune_aegis",
            auraKind = SpellAuraKind.WARD,
            auraDurationMs = RUNE_WARD_DURATION_MS,
        ),
        SpellDefinition(
            id = "rune_vitalis",
            name = "Vitalis",
            shortLabel = "Heal",
            glyph = "♥",
            element = Element.LIGHT,
            cooldownMs = 2_000L,
            description = "Consumes an owned Vitalis rune. Restore up to 5 HP.",
            runeItemType = "rune_vitalis",
        ),
        SpellDefinition(
            id = "rune_ignis",
            name = "Ignis",
            shortLabel = "Ignis",
            glyph = "✴",
            element = Element.FIRE,
            cooldownMs = 2_000L,
            description = "Consumes an owned Ignis rune. Strike an adjacent creature for 2 damage.",
            runeItemType = "rune_ignis",
        ),
        SpellDefinition(
            id = "rune_recall",
            name = "Recall",
            shortLabel = "Recall",
            glyph = "↶",
            element = Element.AIR,
            cooldownMs = 3_000L,
            description = "Consumes an owned Recall rune. Return to this zone’s sanctuary.",
            runeItemType = "rune_recall",
        ),
        SpellDefinition(
            id = "preview_ember_bolt",
            name = "Ember Bolt",
            shortLabel = "Ember",
            glyph = "🔥",
            element = Element.FIRE,
            cooldownMs = 4_000L,
            description = "Preview only — no server handler yet. Launches a cinder bolt.",
            previewOnly = true,
        ),
        SpellDefinition(
            id = "preview_mend_pulse",
            name = "Mend Pulse",
            shortLabel = "Mend",
            glyph = "✚",
            element = Element.EARTH,
            cooldownMs = 6_000L,
            description = "Preview only — no server handler yet. Gentle restorative pulse.",
            previewOnly = true,
        ),
        SpellDefinition(
            id = "preview_gale_step",
            name = "Gale Step",
            shortLabel = "Gale",
            glyph = "≈",
            element = Element.AIR,
            cooldownMs = 8_000L,
            description = "Preview only — no server handler yet. Quick wind-assisted step.",
            previewOnly = true,
        ),
        SpellDefinition(
            id = "preview_shadow_veil",
            name = "Shadow Veil",
            shortLabel = "Veil",
            glyph = "◐",
            element = Element.SHADOW,
            cooldownMs = 10_000L,
            description = "Preview only — no server handler yet. Cloaks presence in dusk.",
            previewOnly = true,
        ),
    )

    /** Rune Light (Lumen), Rune Ward (Aegis), Vitalis, Ignis, puis Runestone de feu. */
    val DEFAULT_PINNED_IDS: List<String> = listOf(
        "rune_lumen",
        "rune_aegis",
        "rune_vitalis",
        "rune_ignis",
        runestoneSlotId(Element.FIRE),
    )

    /**
     * Returns null for runestone slot ids and unknown ids, because those are not spell entries.
     */
    fun spellById(id: String): SpellDefinition? = SPELLS.find { it.id == id }

    /**
     * A null element gives the wildcard id "runestone:any"; otherwise the enum name is lowercased,
     * so FIRE becomes "runestone:fire".
     */
    fun runestoneSlotId(element: Element?): String =
        if (element == null) "runestone:any" else "runestone:${element.name.lowercase()}"

    fun isRunestoneSlot(id: String): Boolean = id.startsWith("runestone:")

    /**
     * Inverse of runestoneSlotId: it returns null for ids without the prefix, for the wildcard,
     * and for unknown suffixes.
     */
    fun runestoneElementOf(id: String): Element? {
        if (!isRunestoneSlot(id)) return null
        val suffix = id.removePrefix("runestone:")
        if (suffix == "any") return null
        // The match ignores case, so "runestone:FIRE" and "runestone:fire" both resolve to FIRE;
        // "runestone:foo" gives null.
        return Element.entries.firstOrNull { it.name.equals(suffix, ignoreCase = true) }
    }

    fun elementLabel(element: Element?): String = when (element) {
        null -> "Any"
        Element.FIRE -> "Fire"
        Element.WATER -> "Water"
        Element.EARTH -> "Earth"
        Element.AIR -> "Air"
        Element.LIGHT -> "Light"
        Element.SHADOW -> "Shadow"
    }

    fun elementGlyph(element: Element?): String = when (element) {
        null -> "◈"
        Element.FIRE -> "▲"
        Element.WATER -> "▼"
        Element.EARTH -> "■"
        Element.AIR -> "≈"
        Element.LIGHT -> "✦"
        Element.SHADOW -> "●"
    }

    /**
     * Accepts three forms: a catalog spell id, the wildcard runestone id, or a runestone id whose
     * suffix names an element. For example, "runestone:foo" is rejected.
     */
    fun isValidSlotId(id: String): Boolean =
        spellById(id) != null || id == runestoneSlotId(null) || runestoneElementOf(id) != null

    /**
     * Landmark keys are lowercased before they are checked against this set.
     */
    private val SANCTUARY_LANDMARKS = setOf("guild_hall", "plaza", "sanctuary", "oath_hall")

    /**
     * Checks run in order and the first decisive one returns. A missing or dead player is never in
     * combat. Otherwise any named combat landmark or nearby mob makes it true. On other maps the
     * answer stays false. Only after those checks does being outside every sanctuary landmark
     * count as combat.
     */
    fun isInCombatZone(
        currentMap: MapName,
        me: PlayerPublic?,
        otherPlayers: Map<String, PlayerPublic>,
        landmarks: Map<String, MapLandmark>,
    ): Boolean {
        if (me == null || me.status != PlayerStatus.ALIVE) return false
        for ((key, landmark) in landmarks) {
            val k = key.lowercase()
            // Keys are matched by substring, so any key containing "combat", "arena" or "dungeon"
            // counts, as well as the exact "training_yard".
            if (k == "training_yard" || k.contains("combat") || k.contains("arena") || k.contains("dungeon")) {
                if (landmark.contains(me.x, me.y)) return true
            }
        }
        // Mobs are told apart from players by the "mob:" id prefix. With dx=6 and dy=3 the
        // distance is 6, which counts; with dx=7 it does not.
        val nearbyMob = otherPlayers.values.any { entity ->
            entity.id.startsWith("mob:") &&
                entity.status == PlayerStatus.ALIVE &&
                maxOf(abs(entity.x - me.x), abs(entity.y - me.y)) <= COMBAT_ZONE_MOB_RADIUS
        }
        // This comes before the sanctuary test, so a living mob next to a sanctuary still makes
        // the answer true.
        if (nearbyMob) return true
        // From here, on maps that pass this check, the default is combat unless the player stands
        // inside a sanctuary landmark.
        if (!currentMap.isHighCityCompatible) return false
        val nearSanctuary = landmarks.any { (key, landmark) ->
            key.lowercase() in SANCTUARY_LANDMARKS && landmark.contains(me.x, me.y)
        }
        return !nearSanctuary
    }

    /**
     * A null rune type, as on preview-only spells, always yields 0.
     */
    fun ownedRuneCount(inventory: InventoryState, runeItemType: String?): Int {
        if (runeItemType == null) return 0
        // Counts inventory entries, not any per-item quantity, and skips entries whose slot is
        // "protected".
        return inventory.items.values.count { it.itemType == runeItemType && it.slot != "protected" }
    }

    /**
     * Clamps the count for display: -3 and 0 both show "0", 42 shows "42", and 150 shows "99+".
     */
    fun formatRuneCount(count: Int): String =
        when {
            count <= 0 -> "0"
            count > 99 -> "99+"
            else -> count.toString()
        }
}
