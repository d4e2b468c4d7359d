/*
 * The world asset registry: the entries of world/asset_manifest.json and their bitmaps, decoded
 * on first use.
 */
package com.ralvenia.client.assets

import android.content.res.AssetManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.ralvenia.client.ui.render.ManifestJson
import com.ralvenia.client.ui.render.WorldSprite
import com.ralvenia.client.ui.render.canonicalWorldAssetId
import com.ralvenia.client.ui.theme.assetImage
import java.util.WeakHashMap

class AssetRegistry(val entries: List<AssetRegistryEntry>, private val assets: AssetManager) {
    private val byId = entries.associateBy { canonicalWorldAssetId(it.asset_id) }

    fun entry(assetId: String): AssetRegistryEntry? = byId[canonicalWorldAssetId(assetId)]

    /** The entry's bitmap; null for an unknown id or a file that cannot be read. */
    fun worldSprite(assetId: String): WorldSprite? {
        val entry = entry(assetId) ?: return null
        return assetImage(assets, "world/${entry.file}")?.let { WorldSprite(it, entry) }
    }

    /** Items are registered as "item_<type>". */
    fun entryByItemType(itemType: String): AssetRegistryEntry? = entry("item_$itemType") ?: entry(itemType)
}

private val registries = WeakHashMap<AssetManager, AssetRegistry?>()

/** Null when the manifest is missing or unreadable. */
fun assetRegistry(assets: AssetManager): AssetRegistry? = synchronized(registries) {
    if (assets in registries) registries[assets]
    else runCatching {
        assets.open("world/asset_manifest.json").bufferedReader().use {
            AssetRegistry(ManifestJson.decodeFromString(AssetManifest.serializer(), it.readText()).entries, assets)
        }
    }.getOrNull().also { registries[assets] = it }
}

@Composable
fun rememberAssetRegistry(): AssetRegistry? {
    val assets = LocalContext.current.assets
    return remember(assets) { assetRegistry(assets) }
}
