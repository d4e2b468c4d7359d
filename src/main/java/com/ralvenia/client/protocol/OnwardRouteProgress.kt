package com.ralvenia.client.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One route beyond Rookguard, its status ("available" and others) and its objectives. */
@Serializable
data class OnwardRouteProgress(
    @SerialName("route_id") val routeId: String = "",
    val status: String,
    @SerialName("next_objective") val nextObjective: OnwardRouteObjective? = null,
    val objectives: List<OnwardRouteObjective> = emptyList(),
    @SerialName("completed_objective_ids") val completedObjectiveIds: List<String> = emptyList(),
)
