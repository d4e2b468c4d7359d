/*
 * Four named outfit sync states; only the names are defined here.
 */
package com.ralvenia.client.game.outfit

/** Status of outfit sync. */
enum class OutfitSyncStatus {
    IDLE,
    SAVING,
    SYNCED,
    LOCAL_PREVIEW,
}
