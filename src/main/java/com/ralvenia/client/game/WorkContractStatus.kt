package com.ralvenia.client.game

/** The work contract in progress and its ticks. */
data class WorkContractStatus(
    val contractType: String,
    val ticks: Int = 0,
)
