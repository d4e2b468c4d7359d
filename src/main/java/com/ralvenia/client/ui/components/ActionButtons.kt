/*
 * Draws the button panel of the journal's Actions tab. Chat and Chronicle are always shown; every
 * other group (witness moth bloom, routes, Rookguard, High City, training, gathering, cottage
 * furniture) is drawn only when its flag or list says it applies. The composable sends nothing
 * itself: every tap goes out through a callback. The only state it keeps is the text of the High
 * City property id and price fields.
 */
package com.ralvenia.client.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralvenia.client.actions.WitnessMothAction
import com.ralvenia.client.game.CottageFurnitureSkills
import com.ralvenia.client.protocol.SovereignVocation
import com.ralvenia.client.ui.components.window.PixelInput
import com.ralvenia.client.ui.theme.ClassicButton
import com.ralvenia.client.ui.theme.ClassicShellColors

/** The Actions tab's buttons; groups whose flags are off are not drawn. */
@Composable
fun ActionButtons(
    onOpenChat: () -> Unit,
    onOpenChronicle: () -> Unit,
    bloomActions: List<WitnessMothAction>,
    onBloomAction: (String) -> Unit,
    showRouteActions: Boolean,
    routeActionSkillIds: List<String>,
    onRouteAction: (String) -> Unit,
    showRookguardActions: Boolean,
    showRookguardVocations: Boolean,
    showHighCityActions: Boolean,
    onTalkToNpc: (String) -> Unit,
    onDeclareVocation: (SovereignVocation) -> Unit,
    onInspectWallet: () -> Unit,
    onStartWorkContract: () -> Unit,
    onTickWorkContract: () -> Unit,
    onBuyHouse: (String) -> Unit,
    onListHouse: (String, Int) -> Unit,
    onUnlistHouse: (String) -> Unit,
    showTrainingAttack: Boolean,
    trainingTargetId: String?,
    onAttack: (String) -> Unit,
    showGather: Boolean,
    gatherNodeId: String?,
    gatherStationId: String?,
    gatherRefineStationId: String?,
    gatherBusy: Boolean,
    gatherRefining: Boolean,
    gatherProgressPct: Int,
    gatherHeldItem: String?,
    gatherStatus: String?,
    keystoneTokens: Int,
    onGather: (String) -> Unit,
    onDeliver: (String) -> Unit,
    onRefine: (String) -> Unit,
    showCottageFurniture: Boolean,
    cottageFurnitureCarrying: Boolean,
    onCottageFurniture: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ActionGroup(null) {
            ClassicButton("Chat", onOpenChat, compact = true)
            ClassicButton("Chronicle", onOpenChronicle, compact = true)
        }
        // Each bloom button sends its action's skill id as the contribution id.
        if (bloomActions.isNotEmpty()) {
            ActionGroup("Witness moth bloom") {
                bloomActions.forEach { action ->
                    ClassicButton(action.label, { onBloomAction(action.skillId) }, Modifier.testTag("ActionButtons_Bloom_${action.tagSuffix}"), compact = true)
                }
            }
        }
        // A route button's text is its skill id without the first segment, e.g. "survey forgehold"
        // for "route:survey:forgehold".
        if (showRouteActions && routeActionSkillIds.isNotEmpty()) {
            ActionGroup("Routes") {
                routeActionSkillIds.forEach { skillId ->
                    ClassicButton(skillId.substringAfter(':').replace(':', ' '), { onRouteAction(skillId) }, compact = true)
                }
            }
        }
        if (showRookguardActions) {
            ActionGroup("Rookguard") {
                ClassicButton("Guide", { onTalkToNpc("rookguard_guide") }, compact = true)
            }
        }
        if (showRookguardVocations) {
            ActionGroup("Declare vocation") {
                SovereignVocation.entries.forEach { vocation ->
                    ClassicButton(vocation.name.lowercase().replaceFirstChar { it.uppercase() }, { onDeclareVocation(vocation) }, compact = true)
                }
            }
        }
        if (showHighCityActions) {
            var propertyId by remember { mutableStateOf("") }
            var price by remember { mutableStateOf("") }
            // Buy and Unlist need a property id; List also needs a whole, positive price.
            val listPrice = price.toIntOrNull()?.takeIf { it > 0 }
            ActionGroup("High City") {
                ClassicButton("Wallet", onInspectWallet, compact = true)
                ClassicButton("Start work", onStartWorkContract, compact = true)
                ClassicButton("Tick work", onTickWorkContract, compact = true)
            }
            Text("Property id", color = ClassicShellColors.mutedText, style = MaterialTheme.typography.labelSmall)
            PixelInput(propertyId, { propertyId = it.trim() }, Modifier.testTag("ActionButtons_PropertyId"))
            Text("Price", color = ClassicShellColors.mutedText, style = MaterialTheme.typography.labelSmall)
            PixelInput(price, { price = it.trim() }, Modifier.testTag("ActionButtons_Price"), isError = price.isNotEmpty() && listPrice == null)
            ActionGroup(null) {
                ClassicButton("Buy house", { onBuyHouse(propertyId) }, enabled = propertyId.isNotEmpty(), compact = true)
                ClassicButton("List house", { listPrice?.let { onListHouse(propertyId, it) } }, enabled = propertyId.isNotEmpty() && listPrice != null, compact = true)
                ClassicButton("Unlist house", { onUnlistHouse(propertyId) }, enabled = propertyId.isNotEmpty(), compact = true)
            }
        }
        // Attack stays visible but disabled while no training target is in reach.
        if (showTrainingAttack) {
            ActionGroup("Training") {
                ClassicButton("Attack", { trainingTargetId?.let(onAttack) }, enabled = trainingTargetId != null, compact = true)
            }
        }
        // The enabled rules follow the HUD primary action: nothing while busy, Gather with empty
        // hands, Deliver with a held item, Refine with a held item not yet refined.
        if (showGather) {
            val status = listOfNotNull(
                gatherStatus,
                if (gatherBusy) "${if (gatherRefining) "Refining" else "Gathering"} $gatherProgressPct%" else null,
                gatherHeldItem?.let { "Holding: $it" },
                "Keystone tokens: $keystoneTokens",
            ).joinToString(" · ")
            ActionGroup("Gathering") {
                ClassicButton("Gather", { gatherNodeId?.let(onGather) }, enabled = !gatherBusy && gatherHeldItem == null && gatherNodeId != null, compact = true)
                ClassicButton("Deliver", { gatherStationId?.let(onDeliver) }, enabled = !gatherBusy && gatherHeldItem != null && gatherStationId != null, compact = true)
                ClassicButton(
                    "Refine",
                    { gatherRefineStationId?.let(onRefine) },
                    enabled = !gatherBusy && gatherHeldItem != null && !gatherHeldItem.startsWith("refined_") && gatherRefineStationId != null,
                    compact = true,
                )
            }
            Text(status, color = ClassicShellColors.mutedText, style = MaterialTheme.typography.bodySmall)
        }
        // Carrying a piece offers the four placing directions; otherwise only Take.
        if (showCottageFurniture) {
            ActionGroup("Cottage furniture") {
                if (cottageFurnitureCarrying) {
                    CottageFurnitureSkills.PLACE_DIRS.forEach { skillId ->
                        ClassicButton("Place ${skillId.substringAfterLast(':').first().uppercaseChar()}", { onCottageFurniture(skillId) }, compact = true)
                    }
                } else {
                    ClassicButton("Take", { onCottageFurniture(CottageFurnitureSkills.TAKE) }, compact = true)
                }
            }
        }
    }
}

// An optional muted heading over a wrapping row of buttons.
@Composable
private fun ActionGroup(title: String?, buttons: @Composable () -> Unit) {
    if (title != null) {
        Text(title, color = ClassicShellColors.mutedText, style = MaterialTheme.typography.labelSmall)
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { buttons() }
}
