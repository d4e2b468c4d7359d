package com.ralvenia.client.game

import com.ralvenia.client.protocol.PropertyPublic

/** 토지 소유권 상태 미러. */
data class EconomyState(
    val gold: Int? = null,
    val properties: Map<String, PropertyPublic> = emptyMap(),
    val lastPropertyResult: PropertyResultStatus? = null,
    val work: WorkContractStatus? = null,
)
