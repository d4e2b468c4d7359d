package com.ralvenia.client.ui.components.hud

import androidx.compose.ui.unit.Dp

// ─────────────────────────────────────────────────────────────────────
// Private helpers
// ─────────────────────────────────────────────────────────────────────

private data class ArcPosition(
    /** アーク右端（コンテナ右端からのオフセット）。 */
    val end: Dp,
    /** アーク下端（コンテナ下端からのオフセット）。 */
    val bottom: Dp,
)
