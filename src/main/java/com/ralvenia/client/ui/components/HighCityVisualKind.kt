/*
 * High City visuals that the HUD draws from the world asset registry, each paired with the world
 * sprite id it is registered under (world/asset_manifest.json).
 */
package com.ralvenia.client.ui.components

enum class HighCityVisualKind(val registryAssetId: String) {
    BANNER_RED("banner_red"),
}
