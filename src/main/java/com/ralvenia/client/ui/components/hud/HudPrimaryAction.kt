/*
 * Maps a snapshot of HUD state to a kind, a short label and an optional value. The fallback is
 * OPEN_MORE with MORE when no condition holds. Herald reach outranks everything: a player beside a
 * herald and standing on a pickup gets TALK_HERALD. The pickup is offered only once the herald is
 * out of reach.
 */
package com.ralvenia.client.ui.components.hud

// Picks the HUD's primary button; the first matching rule wins.
fun selectHudPrimaryAction(input: HudPrimaryInputs): HudPrimaryDecision {
    if (input.heraldInReach) return HudPrimaryDecision(HudPrimaryKind.TALK_HERALD, "Talk to herald")
    // Null or blank pickup ids fall through to later rules; a usable id becomes the decision's
    // value.
    input.pickupItemId?.takeIf { it.isNotBlank() }?.let { return HudPrimaryDecision(HudPrimaryKind.PICKUP, "PICK", reference = it) }
    // An attack needs both the training flag and a non-blank target id.
    input.trainingTargetId?.takeIf { input.showTrainingAttack && it.isNotBlank() }?.let { return HudPrimaryDecision(HudPrimaryKind.ATTACK, "ATK", danger = true, reference = it) }
    if (input.showRookguardActions && input.rookguardNextStep == "chat") return HudPrimaryDecision(HudPrimaryKind.OPEN_CHAT, "CHAT")
    if (input.showRookguardActions && input.rookguardNextStep == "profession" && input.showRookguardVocations) return HudPrimaryDecision(HudPrimaryKind.CHOOSE_OATH, "OATH")
    if (input.showGather && input.gatherBusy) return HudPrimaryDecision(HudPrimaryKind.BUSY, if (input.gatherRefining) "REF..." else "GTH...", false)
    if (input.showGather && input.gatherHeldItem != null && input.gatherStationId != null) return HudPrimaryDecision(HudPrimaryKind.DELIVER, "DLV", reference = input.gatherStationId)
    // Delivery outranks refining, so a held item with both stations gives DLV. Items whose id
    // starts with refined_ are never offered refining.
    if (input.showGather && input.gatherHeldItem != null && !input.gatherHeldItem.startsWith("refined_") && input.gatherRefineStationId != null) return HudPrimaryDecision(HudPrimaryKind.REFINE, "RFN", reference = input.gatherRefineStationId)
    if (input.showGather && input.gatherHeldItem == null && input.gatherNodeId != null) return HudPrimaryDecision(HudPrimaryKind.GATHER, "GTH", reference = input.gatherNodeId)
    // Both branches return, so nothing below runs while showCottageFurniture is true; carrying
    // reuses the OPEN_MORE kind under the PLACE label.
    if (input.showCottageFurniture) return if (input.cottageFurnitureCarrying) HudPrimaryDecision(HudPrimaryKind.OPEN_MORE, "PLACE") else HudPrimaryDecision(HudPrimaryKind.FURNITURE_TAKE, "MOVE")
    input.witnessMothActionId?.let { return HudPrimaryDecision(HudPrimaryKind.WITNESS_BLOOM, "BLOOM", reference = it) }
    if (input.seekingHerald) return HudPrimaryDecision(HudPrimaryKind.TRAVELLING, "", false)
    // Only the first route skill id is used; an empty list falls through to the Rookguard and High
    // City rules.
    if (input.showRouteActions) input.routeActionSkillIds.firstOrNull()?.let { return HudPrimaryDecision(HudPrimaryKind.ROUTE, "ROUTE", reference = it) }
    if (input.showRookguardActions) return HudPrimaryDecision(HudPrimaryKind.TALK_ROOKGUARD_GUIDE, "TALK")
    if (input.showHighCityActions) return HudPrimaryDecision(HudPrimaryKind.INSPECT_WALLET, "WALLET")
    return HudPrimaryDecision(HudPrimaryKind.OPEN_MORE, "MORE")
}
