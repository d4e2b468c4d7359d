package com.ralvenia.client.ui.components.hud

/**
 * HUD state values from which the primary HUD card is chosen.
 */
data class HudPrimaryInputs(
    // World context values.
    val pickupItemId: String? = null,
    val pickupItemName: String? = null,
    val trainingTargetId: String? = null,
    val showTrainingAttack: Boolean = false,
    val rookguardNextStep: String? = null,
    val showRookguardVocations: Boolean = false,
    val showGather: Boolean = false,
    val gatherBusy: Boolean = false,
    val gatherRefining: Boolean = false,
    val gatherHeldItem: String? = null,
    val gatherNodeId: String? = null,
    val gatherStationId: String? = null,
    val gatherRefineStationId: String? = null,
    val showCottageFurniture: Boolean = false,
    val cottageFurnitureCarrying: Boolean = false,
    // Secondary card values.
    val routeActionSkillIds: List<String> = emptyList(),
    val showRouteActions: Boolean = false,
    val witnessMothActionId: String? = null,
    val showRookguardActions: Boolean = false,
    val seekingHerald: Boolean = false,
    val heraldInReach: Boolean = false,
    val showHighCityActions: Boolean = false,
)
