/*
 * Persists a character's spell-rune HUD layout as one JSON string under a per-character key,
 * through an OutfitAddonValues store. Loading rebuilds a SpellRuneHudState from the pins, the
 * guessed element and the bar flag, falling back to defaults for anything missing or unreadable.
 * Cooldowns and preview timers are never saved, so a loaded state always starts with none. The
 * companion backs the store with private SharedPreferences.
 */
package com.ralvenia.client.game

import android.content.Context

import com.ralvenia.client.game.outfit.OutfitAddonValues
import com.ralvenia.client.protocol.Element

import org.json.JSONArray
import org.json.JSONObject

class SpellRuneStore(
    private val values: OutfitAddonValues
) {
    fun load(characterId: String): SpellRuneHudState {
        // No saved entry yields a fresh default state.
        val raw = values[key(characterId)] ?: return SpellRuneHudState()
        return try {
            val json = JSONObject(raw)
            val pinnedJson = json.optJSONArray("pinned")
            // A missing "pinned" array keeps the catalog defaults, while an empty array stays
            // empty.
            val pinned = if (pinnedJson == null) {
                SpellRuneCatalog.DEFAULT_PINNED_IDS
            } else {
                buildList {
                    for (index in 0 until pinnedJson.length()) {
                        val id = pinnedJson.optString(index)
                        // Invalid and repeated ids are skipped before the cap of six applies, so a
                        // valid list [a, a, b] loads as [a, b].
                        if (SpellRuneCatalog.isValidSlotId(id) && id !in this) add(id)
                    }
                }.take(SpellRuneCatalog.MAX_PINNED_SLOTS)
            }
            // A blank or unknown guess gives null; matching against Element names ignores case.
            SpellRuneHudState(
                pinnedIds = pinned,
                selectedGuess = json.optString("guess").takeIf { it.isNotBlank() }?.let { name ->
                    Element.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
                },
                barExpanded = json.optBoolean("expanded", true)
            )
        } catch (_: Exception) {
            // Any parse failure, such as malformed JSON, discards the whole entry and returns
            // defaults rather than partial data.
            SpellRuneHudState()
        }
    }

    fun save(characterId: String, state: SpellRuneHudState) {
        values.put(
            key(characterId),
            JSONObject().apply {
                put("pinned", JSONArray(state.pinnedIds))
                // With no guess the key is left out, which load reads back as null.
                state.selectedGuess?.let { put("guess", it.name) }
                put("expanded", state.barExpanded)
            }.toString()
        )
    }

    /**
     * The id's length is written ahead of the id itself.
     */
    private fun key(characterId: String): String =
        "spellhud:${characterId.length}:$characterId"

    companion object {
        fun create(context: Context): SpellRuneStore {
            val prefs = context.getSharedPreferences("ralvenia_spell_rune_hud", Context.MODE_PRIVATE)
            return SpellRuneStore(object : OutfitAddonValues {
                // A non-string value stored under the key makes getString throw
                // ClassCastException, which is treated as no saved entry.
                override fun get(key: String): String? = try {
                    prefs.getString(key, null)
                } catch (_: ClassCastException) {
                    null
                }

                override fun put(key: String, value: String) {
                    // apply() commits asynchronously, so save can return before the write reaches
                    // disk.
                    prefs.edit().putString(key, value).apply()
                }
            })
        }
    }
}
