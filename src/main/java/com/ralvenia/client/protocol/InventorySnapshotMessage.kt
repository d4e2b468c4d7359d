/*
 * Defines the server message that carries a list of ItemInfo entries.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("inventory_snapshot")
data class InventorySnapshotMessage(val items: List<ItemInfo>) : ServerMessage()
