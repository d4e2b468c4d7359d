/*
 * Client request to start a work contract, tagged start_work_contract; contractType defaults to
 * temple_sweep when the caller omits it.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("start_work_contract")
data class StartWorkContractMessage(
    @SerialName("contract_type") val contractType: String = "temple_sweep",
) : ClientMessage() {
    override val type: String = "start_work_contract"
}
