package com.ralvenia.client.protocol

/**
 * The maps the client knows. On High City compatible maps, the ground outside sanctuaries counts
 * as a combat zone.
 */
enum class MapName(val displayName: String, val isHighCityCompatible: Boolean) {
    ROOKGUARD("Rookguard", false),
}
