/*
 * Builds the Compose body of the world screen's journal sheet and switches on the tab held in
 * journalTab. The constructor takes game state, derived status values, sheet and window visibility
 * flags, and callbacks. Each tab turns taps into GameEvent values sent through onEvent, or into
 * writes to the shared MutableState flags. Closing the sheet means writing false to
 * showHudActionSheet, and opening another window means writing true to that window's flag. Because
 * everything comes in through the constructor, a new instance must be built whenever those values
 * change for the sheet to show fresh data.
 */
package com.ralvenia.client.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralvenia.client.actions.WitnessMothAction
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.GatherNodePublic
import com.ralvenia.client.protocol.GatherStationPublic
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.OnwardRouteProgress
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.SovereignVocation
import com.ralvenia.client.ui.components.ActionButtons
import com.ralvenia.client.ui.components.ForgeholdPromoBanner
import com.ralvenia.client.ui.components.HUD
import com.ralvenia.client.ui.components.ObjectiveBanner
import com.ralvenia.client.ui.components.hotbar.HotbarSlot
import com.ralvenia.client.ui.components.hud.HudCharacter
import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudWorldMap
import com.ralvenia.client.ui.components.hud.PortraitMenuAction
import com.ralvenia.client.ui.diagnostics.DiagnosticsFormatter
import com.ralvenia.client.ui.theme.ClassicButton
import com.ralvenia.client.ui.theme.rememberUiTextures
import com.ralvenia.client.ui.windows.ReferenceLinks
import com.ralvenia.client.ui.windows.ReferenceSection

/** Content of the HUD journal sheet for the currently selected tab. */
internal class WorldScreenJournalContent(
    private val latestState: State<GameState>,
    private val onEquipment: (String) -> Unit,
    private val openWardrobe: () -> Unit,
    private val showHudActionSheet: MutableState<Boolean>,
    private val showSpellbook: MutableState<Boolean>,
    private val effectiveSelfSpriteId: String?,
    private val referenceSection: MutableState<ReferenceSection?>,
    private val state: GameState,
    private val mapData: MapData?,
    private val mapMarkers: List<Pair<Int, Int>>,
    private val travelObjective: String,
    private val journalTab: MutableState<HudJournalTab>,
    private val portrait: Boolean,
    private val showSettings: MutableState<Boolean>,
    private val propertyStatus: String?,
    private val workStatus: String?,
    private val npcStatus: String?,
    private val loop: PlayLoopProgress?,
    private val objective: String,
    private val objectiveAccent: String,
    private val forgeholdRoute: OnwardRouteProgress?,
    private val forgeholdPromoSkill: String?,
    private val onEvent: (GameEvent) -> Unit,
    private val forgeholdPayoutPending: Boolean,
    private val bloomActions: List<WitnessMothAction>,
    private val showRouteActions: Boolean,
    private val routeActionSkillIds: List<String>,
    private val showRookguardVocations: Boolean,
    private val showTrainingAttack: Boolean,
    private val reachableTrainingSlime: PlayerPublic?,
    private val gatherNode: GatherNodePublic?,
    private val gatherStation: GatherStationPublic?,
    private val gatherRefinery: GatherStationPublic?,
    private val gatherBusy: Boolean,
    private val gatherRefining: Boolean,
    private val inCottage: Boolean,
    private val cottageFurnitureCarrying: Boolean,
    private val showPack: MutableState<Boolean>,
    private val onHotbarTap: (Int) -> Unit,
    private val onHotbarLongPress: (Int) -> Unit,
    private val context: Context,
) {
    // As an operator, invoke lets the caller render the sheet by calling the instance like a
    // composable function. Reading journalTab.value here subscribes the composition to it, so a
    // tab change recomposes and swaps the whole body.
    @Composable
    operator fun invoke() {
        // The when covers CHARACTER, MAP and ACTIONS. Adding a HudJournalTab entry needs a branch
        // here, or that tab renders nothing.
        when (journalTab.value) {
            HudJournalTab.CHARACTER -> {
                // This branch reads latestState.value instead of the state snapshot passed in the
                // constructor. Each read inside composition subscribes to that State, so the
                // character view follows its updates without a rebuilt instance.
                val latest = latestState.value
                val questProgress = codexQuestProgress(latestState.value.progression.loop)
                // Equipping is offered only when the connection is InWorld and the inventory
                // reports a current snapshot. If either is false, HudCharacter gets canEquip =
                // false.
                val canEquip = (latestState.value.connection is ConnectionState.InWorld) && latestState.value.inventory.hasCurrentSnapshot
                HudCharacter(
                    latest,
                    questProgress,
                    canEquip,
                    onEquipment,
                    openWardrobe,
                    {
                        // Both flags are written in the same handler, so the action sheet closes
                        // in the same step that the spellbook opens.
                        showHudActionSheet.value = false
                        showSpellbook.value = true
                    },
                    effectiveSelfSpriteId,
                )
            }
            // The map tab puts ReferenceLinks above the map in every orientation. Choosing a link
            // stores the section in referenceSection, where the caller can react to it.
            HudJournalTab.MAP -> {
                ReferenceLinks(
                    { section: ReferenceSection -> referenceSection.value = section },
                )
                // The map takes its display name and player from the constructor's state snapshot.
                // It also gets the precomputed markers and the travel objective text.
                HudWorldMap(
                    state.world.currentMap.displayName,
                    mapData,
                    state.world.me,
                    mapMarkers,
                    travelObjective,
                )
            }
            // The actions tab is one full-width column spaced 8.dp apart. Its children appear in
            // the order written, and the portrait and landscape checks pick which optional rows
            // are included.
            HudJournalTab.ACTIONS -> {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // In landscape the reference links appear here instead. In portrait they
                    // appear only on the map tab.
                    if (!portrait) {
                        ReferenceLinks(
                            { section: ReferenceSection ->
                                referenceSection.value = section
                            },
                        )
                    }
                    if (portrait) {
                        // Textures are remembered only in the portrait branch. They supply the
                        // icons for the menu buttons and are not passed to HotbarSlot.
                        val hotbarTextures = rememberUiTextures()
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // Each PortraitMenuAction gets Modifier.weight(1f), so buttons in a
                            // row share its width equally: two halves in this row and three thirds
                            // in the next.
                            PortraitMenuAction(
                                "Chat",
                                hotbarTextures.iconChat,
                                {
                                    showHudActionSheet.value = false
                                    // ToggleChat is sent only when chat is closed, so this button
                                    // can open chat but never toggles an open one shut. The sheet
                                    // is closed in both cases.
                                    if (!(state.ui.chatOpen)) {
                                        onEvent(GameEvent.ToggleChat)
                                    }
                                },
                                Modifier.weight(1f),
                            )
                            // Wallet has no icon (null). It sends InspectWallet and leaves the
                            // sheet open.
                            PortraitMenuAction("Wallet", null, { onEvent(GameEvent.InspectWallet) }, Modifier.weight(1f))
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            PortraitMenuAction(
                                "Pack",
                                hotbarTextures.iconBag,
                                {
                                    showHudActionSheet.value = false
                                    showPack.value = true
                                },
                                Modifier.weight(1f),
                            )
                            // Rune and Guide send their events without closing the sheet. Guide
                            // always asks to talk to the NPC id "rookguard_guide".
                            PortraitMenuAction("Rune", hotbarTextures.iconRune, { onEvent(GameEvent.CastRunestone) }, Modifier.weight(1f))
                            PortraitMenuAction("Guide", hotbarTextures.iconGuide, { onEvent(GameEvent.TalkToNpc("rookguard_guide")) }, Modifier.weight(1f))
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // take(4) shows at most the first four hotbar slots, and fewer if the
                            // list is shorter. The index given to the tap and long-press callbacks
                            // is the slot's position in the full list, 0 to 3.
                            state.inventory.hotbarSlots.take(4).forEachIndexed { index, slot ->
                                HotbarSlot(
                                    index,
                                    slot,
                                    { onHotbarTap(index) },
                                    { onHotbarLongPress(index) },
                                )
                            }
                        }
                    }
                    // Settings is only offered in landscape. It closes the sheet before setting
                    // showSettings.
                    if (!portrait) {
                        ClassicButton(
                            "Settings",
                            {
                                showHudActionSheet.value = false
                                showSettings.value = true
                            },
                            Modifier.fillMaxWidth(),
                        )
                    }
                    // This compact row is right-aligned through Arrangement.spacedBy(8.dp,
                    // Alignment.End). Both buttons carry test tags that UI tests can find.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ClassicButton(
                            "Issue",
                            {
                                // The clipboard helper gets the context, the label "Ralvenia Issue
                                // Report", the text from DiagnosticsFormatter.formatIssueReport
                                // for the current snapshot, and a confirmation message. Pressing
                                // Issue leaves the sheet open.
                                copyTextToClipboard(
                                    context,
                                    "Ralvenia Issue Report",
                                    DiagnosticsFormatter.formatIssueReport(state),
                                    "Issue report copied",
                                )
                            },
                            Modifier.testTag("WorldScreen_ReportIssue"),
                            compact = true,
                        )
                        // DBG closes the sheet and then sends ToggleDebugDrawer, so the debug
                        // drawer is not hidden behind the sheet.
                        ClassicButton(
                            "DBG",
                            {
                                showHudActionSheet.value = false
                                onEvent(GameEvent.ToggleDebugDrawer)
                            },
                            Modifier.testTag("WorldScreen_Debug"),
                            compact = true,
                        )
                    }
                    // The HUD gets counts rather than collections: the number of other players and
                    // owned properties. Quest progress is derived from the loop parameter, not
                    // from the state snapshot.
                    HUD(
                        state.session.playerName,
                        state.world.me,
                        state.world.otherPlayers.size,
                        state.economy.gold,
                        state.economy.properties.size,
                        propertyStatus,
                        workStatus,
                        npcStatus,
                        state.connection,
                        codexQuestProgress(loop),
                    )
                    // The banner is gated on objective being non-blank but displays
                    // travelObjective. Its title falls back to "Objective" when there is no loop
                    // or no rookguard quest.
                    if (objective.isNotBlank()) {
                        ObjectiveBanner(
                            loop?.rookguardQuest?.title ?: "Objective",
                            travelObjective,
                            Modifier.fillMaxWidth(),
                            objectiveAccent,
                        )
                    }
                    // All five conditions must hold. For example, a loop with complete = true, a
                    // forgeholdRoute with status "available" and a non-null promo skill show the
                    // banner, and a tap then sends RouteAction with that skill id. If any one
                    // fails, for instance the status is something other than "available", nothing
                    // is drawn. The null checks let loop and forgeholdRoute be smart-cast here.
                    if (((loop != null) && loop.complete) && (forgeholdRoute != null) && (forgeholdRoute.status == "available") && (forgeholdPromoSkill != null)) {
                        ForgeholdPromoBanner(
                            forgeholdRoute.nextObjective,
                            { onEvent(GameEvent.RouteAction(forgeholdPromoSkill)) },
                            Modifier.fillMaxWidth(),
                            forgeholdPayoutPending,
                        )
                    }
                    // A missing loop gives an empty list, so the panel is still composed, but with
                    // no routes.
                    val onwardRoutes = state.progression.loop?.onwardRoutes ?: emptyList()
                    OnwardRoutesPanel(onwardRoutes, Modifier.fillMaxWidth())
                    // ActionButtons takes its arguments by position, so their order must match its
                    // parameter list exactly. Only the chat and chronicle callbacks close the
                    // sheet first, and the rest send their events with the sheet still open. The
                    // high-city flag is passed twice, once negated and once as is. Optional
                    // targets such as the training slime and the gather node, station and refinery
                    // are reduced to their ids, which are null when absent.
                    ActionButtons(
                        { showHudActionSheet.value = false;onEvent(GameEvent.ToggleChat) },
                        { showHudActionSheet.value = false;onEvent(GameEvent.ToggleChronicle) },
                        bloomActions,
                        { contributionId: String -> onEvent(GameEvent.WorldEventContribution(contributionId)) },
                        showRouteActions,
                        routeActionSkillIds,
                        { skillId: String -> onEvent(GameEvent.RouteAction(skillId)) },
                        !state.world.currentMap.isHighCityCompatible,
                        showRookguardVocations,
                        state.world.currentMap.isHighCityCompatible,
                        { npcId: String -> onEvent(GameEvent.TalkToNpc(npcId)) },
                        { vocation: SovereignVocation -> onEvent(GameEvent.DeclareVocation(vocation)) },
                        { onEvent(GameEvent.InspectWallet) },
                        { onEvent(GameEvent.StartWorkContract) },
                        { onEvent(GameEvent.TickWorkContract) },
                        { propertyId: String -> onEvent(GameEvent.BuyHouse(propertyId)) },
                        { propertyId: String, price: Int -> onEvent(GameEvent.ListHouse(propertyId, price)) },
                        { propertyId: String -> onEvent(GameEvent.UnlistHouse(propertyId)) },
                        showTrainingAttack,
                        reachableTrainingSlime?.id,
                        { targetId: String -> onEvent(GameEvent.Attack(targetId)) },
                        state.gather.isEnabled,
                        gatherNode?.nodeId,
                        gatherStation?.stationId,
                        gatherRefinery?.stationId,
                        gatherBusy,
                        gatherRefining,
                        state.gather.progressPct,
                        state.gather.heldItemType,
                        state.gather.status,
                        state.gather.keystoneTokens,
                        { nodeId: String -> onEvent(GameEvent.Gather(nodeId)) },
                        { stationId: String -> onEvent(GameEvent.Deliver(stationId)) },
                        { stationId: String -> onEvent(GameEvent.Refine(stationId)) },
                        inCottage,
                        cottageFurnitureCarrying,
                        { skillId: String -> onEvent(GameEvent.CottageFurniture(skillId)) },
                        Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
