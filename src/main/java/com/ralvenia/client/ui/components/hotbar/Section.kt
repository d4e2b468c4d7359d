package com.ralvenia.client.ui.components.hotbar

/** The hotbar's own ledger sections. */
internal enum class Section { All, Loot, Gear, Runes, Spells }
