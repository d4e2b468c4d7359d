package com.ralvenia.client.ui.components.hotbar

/** Ledger sections reachable from the portrait shelf. */
internal enum class PortraitSection { Equipment, Items, All, Loot, Gear, Runes, Spells }
