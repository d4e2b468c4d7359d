/*
 * Saves and loads a character's whole outfit choice as one JSON string under a wardrobe key,
 * falling back to the per-sprite addon store when nothing usable is stored. put writes the JSON
 * first, then mirrors the addon state under the outfit's bundled sprite id. The companion builds
 * the SharedPreferences-backed instance and resolves outfit ids against the OutfitIdentity table.
 */
package com.ralvenia.client.game.outfit

import android.content.Context
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.network.IdentityApi
import com.ralvenia.client.ui.components.character.OutfitColorIndices
import org.json.JSONObject

/**
 * Per-character wardrobe choice: which outfit look, which dyes and which addon state the
 * player picked – persisted as JSON through [OutfitAddonValues] (SharedPreferences on Android).
 * The addon choice is also mirrored into [OutfitAddonStore] per (character, sprite).
 */
class OutfitCustomizationStore(
    private val values: OutfitAddonValues,
    private val addonStore: OutfitAddonStore? = null,
) {
    /**
     * For example, character "abc" maps to "wardrobe:3:abc".
     */
    private fun key(characterId: String): String =
        "wardrobe:${characterId.length}:$characterId"

    fun get(characterId: String, fallbackSpriteId: String? = null): OutfitCustomization {
        // A blank value, as written by clear, or unparsable JSON decodes to null, so the fallback
        // below runs.
        val stored = values.get(key(characterId))?.let(::decode)
        if (stored != null) return stored
        // Nothing stored under the wardrobe key yet: use the standalone addon choice
        // for the given sprite, defaults otherwise.
        val addonState = if (fallbackSpriteId != null && addonStore != null) {
            addonStore.get(characterId, fallbackSpriteId)
        } else {
            OutfitAddonState.BASE
        }
        // The fallback result carries only the addon state, with no outfit id or colors.
        return OutfitCustomization(addons = addonState)
    }

    fun put(characterId: String, customization: OutfitCustomization) {
        values.put(key(characterId), encode(customization))
        // Mirror the addon choice into the standalone store too, so its readers see it.
        val spriteId = customization.outfitId?.let(OutfitIdentity::bundledSpriteId)
        if (spriteId != null) {
            addonStore?.put(characterId, spriteId, customization.addons)
        }
    }

    fun clear(characterId: String) {
        // Writes an empty string instead of removing the key, and decode treats blank as nothing
        // stored. The addon store entry is left in place, so get with a fallback sprite can still
        // return an addon state.
        values.put(key(characterId), "")
    }

    companion object {
        /** Character id used for the wardrobe when no real character id is available. */
        const val LOCAL_FALLBACK_CHARACTER_ID = "local_player"

        fun create(context: Context): OutfitCustomizationStore {
            val prefs = context.getSharedPreferences("ralvenia_outfit_customization", Context.MODE_PRIVATE)
            val values = object : OutfitAddonValues {
                // A non-string value under the key reads as nothing stored instead of throwing.
                override fun get(key: String): String? = try {
                    prefs.getString(key, null)
                } catch (_: ClassCastException) {
                    null
                }
                override fun put(key: String, value: String) {
                    // apply() commits asynchronously, so put returns before the write reaches
                    // disk.
                    prefs.edit().putString(key, value).apply()
                }
            }
            return OutfitCustomizationStore(
                values = values,
                addonStore = OutfitAddonStore(SharedPreferencesOutfitAddonValues(context)),
            )
        }

        /** The bundled outfit catalog. */
        fun bundledOutfits(): List<IdentityApi.Outfit> = OutfitIdentity.TABLE.map {
            IdentityApi.Outfit(
                outfitId = it.outfitId,
                sex = it.sex,
                name = it.name,
                hidden = it.hidden,
            )
        }

        /**
         * Resolves which outfit a profile/world id refers to.
         *
         * [overrideOutfitId] wins – but only when it is a known catalog entry.
         * [worldSpriteId] accepts either a protocol sprite id or a bundled sprite id.
         * Anything unresolved falls back to the first catalog entry.
         */
        fun resolveOutfitId(overrideOutfitId: String?, worldSpriteId: String?): String {
            // A blank override, or one unknown to OutfitIdentity, is ignored rather than returned.
            if (!overrideOutfitId.isNullOrBlank() && OutfitIdentity.byOutfitId(overrideOutfitId) != null) {
                return overrideOutfitId
            }
            if (!worldSpriteId.isNullOrBlank()) {
                // The first table entry whose protocol or bundled sprite id matches wins.
                val resolved = OutfitIdentity.TABLE.firstOrNull {
                    it.protocolSpriteId == worldSpriteId || it.bundledSpriteId == worldSpriteId
                }
                if (resolved != null) return resolved.outfitId
            }
            // Requires a non-empty TABLE; first() throws otherwise.
            return OutfitIdentity.TABLE.first().outfitId
        }

        private fun encode(customization: OutfitCustomization): String = JSONObject().apply {
            customization.outfitId?.let { put("outfit_id", it) }
            customization.colors?.let { put("colors", it.toJson()) }
            // Addons are always written as their bit value (0..3); outfit_id and colors are
            // omitted when null.
            put("addons", customization.addons.bits)
        }.toString()

        private fun decode(raw: String): OutfitCustomization? {
            if (raw.isBlank()) return null
            return try {
                val json = JSONObject(raw)
                OutfitCustomization(
                    outfitId = json.optString("outfit_id").takeIf { it.isNotBlank() },
                    colors = OutfitColorIndices.fromJson(json.optJSONObject("colors")),
                    addons = OutfitAddonState.fromValue(json.optInt("addons", 0).toString()),
                )
            } catch (_: Exception) {
                null
            }
        }
    }
}
