package com.ralvenia.client.ui.render

/**
 * The registry's form of a world asset id: the file name without folder or ".png", lowercase, so
 * "Props/Door_Wood_Open_South.png" and "door_wood_open_south" name the same asset.
 */
fun canonicalWorldAssetId(assetId: String): String =
    assetId.trim().substringAfterLast('/').removeSuffix(".png").lowercase()
