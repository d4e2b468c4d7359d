/*
 * Sets the hotbar size, so InventoryState's default creates this many empty slots.
 */
package com.ralvenia.client.game

internal const val QUICK_ITEM_CAPACITY = 6
