/*
 * Server message carrying a gold amount, tagged "wallet_snapshot" when serialized.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("wallet_snapshot")
data class WalletSnapshotMessage(
    val gold: Int,
) : ServerMessage()
