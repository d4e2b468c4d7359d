/*
 * Stores outfit add-on values as strings in a private SharedPreferences file. A missing key, or
 * one holding a non-string value, reads back as null.
 */
package com.ralvenia.client.game.outfit

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesOutfitAddonValues(
    context: Context,
) : OutfitAddonValues {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("ralvenia_outfit_addons", Context.MODE_PRIVATE)

    override fun get(key: String): String? =
        try {
            prefs.getString(key, null)
        } catch (_: ClassCastException) {
            null
        }

    override fun put(key: String, value: String) {
        // Because apply() writes to disk asynchronously, put returns before the value is
        // persisted.
        prefs.edit().putString(key, value).apply()
    }
}
