/*
 * The world screen: the map with its actors under the HUD (the four-way landscape HUD or the
 * portrait dock), the journal sheet, the spellbook drawer and the windows and panels the HUD
 * opens. It owns the screen's own state (which panel is open, the journal tab, the spell HUD) and
 * reports every game action through onEvent.
 */
package com.ralvenia.client.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.actions.witnessMothActions
import com.ralvenia.client.assets.rememberAssetRegistry
import com.ralvenia.client.game.GameEvent
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.game.ROUTE_ACTION_SKILL_IDS
import com.ralvenia.client.game.RookguardSandbox
import com.ralvenia.client.game.SpellRuneCatalog
import com.ralvenia.client.game.ChronicleSnapshotUi
import com.ralvenia.client.game.SpellRuneStore
import com.ralvenia.client.game.TRAINING_SLIME_ID
import com.ralvenia.client.game.nearestReachableTrainingMob
import com.ralvenia.client.game.nextShipmentAction
import com.ralvenia.client.game.rookguardObjectiveTile
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.ui.components.SelectableWorldCanvas
import com.ralvenia.client.ui.components.WorldCamera
import com.ralvenia.client.ui.components.chronicle.ChronicleSheetLoadMoreLabel
import com.ralvenia.client.ui.components.death.PortraitDeathNotice
import com.ralvenia.client.ui.components.drawActorLabel
import com.ralvenia.client.ui.components.drawRuneLight
import com.ralvenia.client.ui.components.drawRuneWard
import com.ralvenia.client.ui.components.hasRuneLight
import com.ralvenia.client.ui.components.hasRuneWard
import com.ralvenia.client.ui.components.hotbar.DropConfirmationCancelLabel
import com.ralvenia.client.ui.components.hotbar.EquipmentWindow
import com.ralvenia.client.ui.components.hotbar.FieldPack
import com.ralvenia.client.ui.components.hotbar.SpellbookWindow
import com.ralvenia.client.ui.components.hud.FourWayGameHUD
import com.ralvenia.client.ui.components.hud.HudActionSheet
import com.ralvenia.client.ui.components.hud.HudJournalTab
import com.ralvenia.client.ui.components.hud.HudPrimaryInputs
import com.ralvenia.client.ui.components.hud.HudTopOverlay
import com.ralvenia.client.ui.components.hud.NearbyPerson
import com.ralvenia.client.ui.components.hud.NearbyRosterContent
import com.ralvenia.client.ui.components.hud.PortraitGameHUD
import com.ralvenia.client.ui.components.hud.SpellRuneDrawer
import com.ralvenia.client.ui.components.hud.minimapColor
import com.ralvenia.client.ui.components.hud.selectHudPrimaryAction
import com.ralvenia.client.ui.components.rememberNearbySpeech
import com.ralvenia.client.ui.components.rememberRuneTime
import com.ralvenia.client.ui.components.window.DangerConfirmDialog
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.PixelInput
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.WindowScaffold
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.components.worldCamera
import com.ralvenia.client.ui.render.CharacterDirection
import com.ralvenia.client.ui.render.CharacterFrame
import com.ralvenia.client.ui.render.TilePos
import com.ralvenia.client.ui.render.WorldSprites
import com.ralvenia.client.ui.render.rememberWorldSprites
import com.ralvenia.client.ui.render.resolveSourceFrame
import com.ralvenia.client.ui.state.ChronicleEvent
import com.ralvenia.client.ui.state.DeathNotice
import com.ralvenia.client.ui.state.UiOverlayState
import com.ralvenia.client.ui.windows.GuideWindow
import com.ralvenia.client.ui.windows.PickupWindow
import com.ralvenia.client.ui.windows.RealWindowContent
import com.ralvenia.client.ui.windows.ReferenceSection
import com.ralvenia.client.ui.windows.SettingsWindow
import com.ralvenia.client.ui.windows.WalletWindow
import kotlinx.coroutines.delay

/**
 * Recomposes from each GameState snapshot: it derives the player, quest step, nearby item,
 * training target and spell timers, and picks one primary HUD action from them. It then stacks
 * every layer in a single Box, where later children draw on top. The order is the world, the HUD
 * for the orientation, dialogue, chat, the journal sheet, the spell drawer, windows, the pickup
 * notice, debug, the death notice, the chronicle and, last, drop confirmation. Panel flags live
 * here, and every control reports through handleEvent rather than onEvent directly.
 */
@Composable
fun WorldScreen(
    state: GameState,
    mapData: MapData?,
    chronicle: List<ChronicleEvent>,
    characterId: String,
    onEvent: (GameEvent) -> Unit,
    onEquipment: (String) -> Unit,
    onConfirmDrop: (slotIndex: Int, itemId: String) -> Unit,
    openWardrobe: () -> Unit,
) {
    val context = LocalContext.current
    // Portrait picks the dock HUD and is the only case where the dock's height shifts the world
    // camera.
    val portrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // These insets pad every window and sheet so none sits under system bars or cutouts.
    val insets = WindowInsets.safeDrawing.asPaddingValues()
    // rememberUpdatedState keeps one State object whose value is replaced each recomposition, so
    // the journal content can read the newest state from lambdas built earlier.
    val latestState = rememberUpdatedState(state)

    // Flags kept as MutableState holders are handed to helper composables that open or close them;
    // the `by` flags further down are only changed by lambdas in this function.
    val showPack = remember { mutableStateOf(false) }
    val showSpellbook = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    val showNearby = remember { mutableStateOf(false) }
    val showHudActionSheet = remember { mutableStateOf(false) }
    val showPortraitActions = remember { mutableStateOf(false) }
    val journalTab = remember { mutableStateOf(HudJournalTab.ACTIONS) }
    // Null means no reference window; a non-null section opens a WindowScaffold titled with its
    // label.
    val referenceSection = remember { mutableStateOf<ReferenceSection?>(null) }
    // Text the chat draft starts from, such as "@name " after picking someone nearby; ChatPanel
    // clears it on Send.
    val chatPrefix = remember { mutableStateOf("") }
    // Holds ConfirmDrop only after a long press on an occupied hotbar slot while the inventory
    // snapshot is current.
    val overlayState = remember { mutableStateOf<UiOverlayState>(UiOverlayState.None) }
    // Passed to the camera and toggled from the settings window; starts wide.
    var wideCamera by remember { mutableStateOf(true) }
    var showWallet by remember { mutableStateOf(false) }
    var showGuide by remember { mutableStateOf(false) }
    var showEquipment by remember { mutableStateOf(false) }
    var showSpellbookWindow by remember { mutableStateOf(false) }
    // Starts at the sequence of any pickup notice already present, so that notice stays hidden; 0L
    // when there is none. For example, entering with notice 5 hides it, and notice 6 shows until
    // closed.
    var dismissedPickup by remember { mutableStateOf(state.ui.pickupNotice?.sequence ?: 0L) }
    // Set by closing the death notice; reset when the player is alive again, so a later death
    // shows it once more.
    var deathDismissed by remember { mutableStateOf(false) }
    // Filled by the portrait dock's onDockHeightChanged; stays 0 until the dock reports.
    var dockHeight by remember { mutableStateOf(0) }
    // Keyed on the context, so a new context gets a new store.
    val spellStore = remember(context) { SpellRuneStore.create(context) }
    // Keyed on characterId, so switching character reloads that character's saved spell HUD state.
    val spellHudState = remember(characterId) { mutableStateOf(spellStore.load(characterId)) }
    // The "now" that every spell timer in the bar and drawer is drawn against; only the ticking
    // effect below and the cast actions advance it.
    val spellClockMs = remember { mutableStateOf(System.currentTimeMillis()) }

    // The wallet window opens with the request for the wallet.
    val handleEvent: (GameEvent) -> Unit = remember(onEvent) {
        { event ->
            if (event == GameEvent.InspectWallet) showWallet = true
            // The event is forwarded after the flag is set, so the window is already requested
            // when the wallet request leaves.
            onEvent(event)
        }
    }

    // Null before the server places the player; the nearby item, training target and camera then
    // all fall back to nothing.
    val me = state.world.me
    val loop = state.progression.loop
    // Anything other than InWorld counts as offline preview for labels, the Nearby button and
    // casting.
    val inWorld = state.connection == ConnectionState.InWorld
    // Gates the hotbar long press and, through the effect below, the drop confirmation.
    val inventoryReady = state.inventory.hasCurrentSnapshot
    val others = state.world.otherPlayers.values.toList()
    // Actor ids prefixed "npc:" or "mob:" are not people; only the rest count in the player tally
    // and the Nearby roster.
    val people = others.filter { !it.id.startsWith("npc:") && !it.id.startsWith("mob:") }
    // Null when no training mob is reachable, which hides the attack control and disables the
    // portrait attack button.
    val slime = nearestReachableTrainingMob(me, state.world.otherPlayers)
    // Zero or one tile: empty without map data or when rookguardObjectiveTile yields null.
    val markers = listOfNotNull(mapData?.let { rookguardObjectiveTile(it, loop, state.world.otherPlayers[TRAINING_SLIME_ID]) })
    val steps = loop?.rookguardQuest?.steps.orEmpty()
    // The first step not yet complete; null when there are no steps or all are complete.
    val nextStep = steps.firstOrNull { !it.complete }
    val objective = loop?.objective.orEmpty()
    // The step label is preferred, then the loop objective, then an empty string.
    val travelObjective = nextStep?.label ?: objective
    val bloomActions = witnessMothActions(loop)
    val forgeholdRoute = loop?.onwardRoutes?.firstOrNull { it.routeId == "forgehold" }
    // Takes the next shipment action of each route whose status is "available" and keeps only
    // known route action skills. For example, two available routes whose next actions are A
    // (listed) and B (not listed) give [A].
    val routeSkills = loop?.onwardRoutes.orEmpty().filter { it.status == "available" }.map(::nextShipmentAction).filter { it in ROUTE_ACTION_SKILL_IDS }
    // Vocation choices show only while the next step is "profession" and no profession is recorded
    // yet.
    val showVocations = nextStep?.stepId == "profession" && loop?.rookguardQuest?.codexProfession == null
    // Takes the first world item within one tile on both axes, meaning the 3×3 square around the
    // player including diagonals. From (10,10), an item at (11,9) counts and one at (12,10) does
    // not.
    val pickup = me?.let { p -> state.world.worldItems.values.firstOrNull { kotlin.math.abs(it.x - p.x) <= 1 && kotlin.math.abs(it.y - p.y) <= 1 } }
    val gatherBusy = state.gather.status == "gathering"
    val gatherRefining = state.gather.status == "refining"
    // Being in a combat zone forces the spell bar open regardless of the player's own toggle.
    val inCombatZone = SpellRuneCatalog.isInCombatZone(state.world.currentMap, me, state.world.otherPlayers, mapData?.landmarks.orEmpty())
    val hud = spellHudState.value
    // Light and ward end times come from the spell HUD state, given the player and whether the
    // game is live.
    val lightUntil = hud.effectiveLightUntilMs(me, inWorld)
    val wardUntil = hud.effectiveWardUntilMs(me, inWorld)
    val lumen = SpellRuneCatalog.ownedRuneCount(state.inventory, "rune_lumen")
    val aegis = SpellRuneCatalog.ownedRuneCount(state.inventory, "rune_aegis")
    // High-city compatibility turns on exactly one of the Rookguard or high-city action sets.
    val primaryAction = selectHudPrimaryAction(
        HudPrimaryInputs(
            pickupItemId = pickup?.itemId,
            pickupItemName = pickup?.itemType,
            trainingTargetId = slime?.id,
            showTrainingAttack = slime != null,
            rookguardNextStep = nextStep?.stepId,
            showRookguardVocations = showVocations,
            showGather = state.gather.isEnabled,
            gatherBusy = gatherBusy,
            gatherRefining = gatherRefining,
            gatherHeldItem = state.gather.heldItemType,
            showCottageFurniture = state.world.cottage != null,
            cottageFurnitureCarrying = state.world.cottage?.carrying != null,
            routeActionSkillIds = routeSkills,
            showRouteActions = routeSkills.isNotEmpty(),
            witnessMothActionId = bloomActions.firstOrNull()?.skillId,
            showRookguardActions = !state.world.currentMap.isHighCityCompatible,
            showHighCityActions = state.world.currentMap.isHighCityCompatible,
        ),
    )
    // Both HUDs use this same action: the portrait HUD as onPrimary, and the landscape HUD through
    // the HUD actions.
    val invokePrimaryAction = HudPrimaryDecisionAction(primaryAction, state, handleEvent, journalTab, showPortraitActions, showHudActionSheet)
    val onHotbarTap: (Int) -> Unit = { handleEvent(GameEvent.UseHotbarSlot(it)) }
    // Nothing opens for an empty slot or a stale inventory snapshot; otherwise the slot index,
    // item id, name and rarity are captured for the dialog.
    val onHotbarLongPress: (Int) -> Unit = { index ->
        val item = state.inventory.hotbarSlots.getOrNull(index)
        if (inventoryReady && item != null) overlayState.value = UiOverlayState.ConfirmDrop(index, item.id, item.name, item.rarity)
    }
    // The bar casts with a no-op close; the drawer builds its own actions that close the drawer.
    val castSpell = SpellSelectAction(inWorld, {}, state, handleEvent, spellHudState, spellClockMs)
    val castRunestone = RunestoneSelectAction(inWorld, {}, state.ui.runestoneCooldownUntilMs, handleEvent, spellHudState, spellClockMs)
    // The toggle writes a copy of the hud read in this composition with barExpanded flipped; the
    // bar shows expanded when that flag or the combat zone says so.
    val spellBar = WorldScreenSpellBar(
        state, inWorld, lightUntil, wardUntil, castSpell, castRunestone,
        { spellHudState.value = hud.copy(barExpanded = !hud.barExpanded) },
        showSpellbook, inCombatZone, hud.barExpanded || inCombatZone, state.ui.runestoneCooldownUntilMs, spellHudState, spellClockMs,
    )

    // Keyed on the state's value, so every change is saved under the current character, including
    // the value just loaded.
    LaunchedEffect(spellHudState.value) { spellStore.save(characterId, spellHudState.value) }
    // Runs on first composition and again each time the snapshot's readiness flips.
    LaunchedEffect(inventoryReady) { resetConfirmDropOverlay(inventoryReady, overlayState) }
    // The spell clock ticks while a cooldown, an aura or the runestone's rest is running.
    LaunchedEffect(hud, lightUntil, wardUntil, state.ui.runestoneCooldownUntilMs) {
        // Restarts whenever a key changes. Each pass writes the time first, so the last pass still
        // shows the expired state before stopping. A ward ending 1,000 ms from now takes about
        // four or five ticks, and then the loop breaks until a key changes again.
        while (true) {
            val now = System.currentTimeMillis()
            spellClockMs.value = now
            if (!hud.hasActiveTimers(now) && maxOf(lightUntil, wardUntil, state.ui.runestoneCooldownUntilMs) <= now) break
            delay(CLOCK_TICK_MS)
        }
    }
    // Keyed on the status, so this runs each time the status changes.
    LaunchedEffect(me?.status) { if (me?.status == PlayerStatus.ALIVE) deathDismissed = false }
    // A new status line (a server's answer) is newer than the spell HUD's own last message.
    LaunchedEffect(state.ui.statusMessage) {
        // Only a non-null message clears the preview, and the drawer's live feedback then falls
        // back to the status line.
        if (state.ui.statusMessage != null) spellHudState.value = spellHudState.value.copy(previewFeedback = null)
    }

    // The dark fill shows wherever the world canvas draws nothing, such as before the player is
    // placed.
    Box(Modifier.fillMaxSize().background(Color(0xFF0B0F10)).testTag("WorldScreen")) {
        // Only the portrait dock takes screen space from the camera; landscape passes 0.
        WorldView(state, mapData, me, others, markers, wideCamera, if (portrait) dockHeight else 0, handleEvent)

        // The portrait dock gets the last three chat lines spoken on the current map, and quest
        // steps as (completed, total), or null when there are none.
        if (portrait) {
            PortraitGameHUD(
                playerName = state.session.playerName,
                me = me,
                mapData = mapData,
                mapName = state.world.currentMap.displayName,
                objective = travelObjective,
                questProgress = codexQuestProgress(loop),
                feedText = state.ui.statusMessage ?: state.progression.lastEvent,
                markers = markers,
                primary = primaryAction,
                attackEnabled = slime != null,
                onGuide = { handleEvent(GameEvent.TalkToNpc("rookguard_guide")) },
                onPack = { showPack.value = true },
                onRune = { showSpellbook.value = true },
                onPrimary = invokePrimaryAction,
                onAttack = { slime?.let { handleEvent(GameEvent.Attack(it.id)) } },
                onMenu = { openJournal(journalTab, showPortraitActions, showHudActionSheet, HudJournalTab.ACTIONS) },
                dpad = { modifier -> WorldScreenDPadSized(handleEvent).invoke(modifier) },
                quickItems = { modifier, count -> WorldScreenHotbar(inventoryReady, state, onHotbarTap, onHotbarLongPress)(modifier, count) },
                onChat = { openNearbyChat(state, handleEvent, chatPrefix) },
                onNearby = if (inWorld) ({ showNearby.value = true }) else null,
                recentConversation = state.world.chatMessages.filter { it.spokenOn == state.world.currentMap }.takeLast(3),
                onDockHeightChanged = { dockHeight = it },
                onOpenMap = { openJournal(journalTab, showPortraitActions, showHudActionSheet, HudJournalTab.MAP) },
                questSteps = if (steps.isEmpty()) null else steps.count { it.complete } to steps.size,
                onOpenCharacter = { showEquipment = true },
                onOpenQuest = { showGuide = true },
                spellBar = { modifier -> spellBar(modifier, compact = true) },
                lumenRuneCount = lumen,
                aegisRuneCount = aegis,
            )
        } else {
            // Landscape top bar; the player count comes from people, so NPCs and mobs are
            // excluded.
            HudTopOverlay(
                playerName = state.session.playerName,
                me = me,
                playerCount = people.size,
                gold = state.economy.gold,
                connectionLabel = if (inWorld) "Connected" else "Offline preview",
                connectionHealthy = inWorld,
                questProgress = codexQuestProgress(loop),
                objectiveTitle = loop?.rookguardQuest?.title ?: "Objective",
                objective = travelObjective,
                feedText = state.ui.statusMessage ?: state.progression.lastEvent,
                mapData = mapData,
                objectiveMarkers = markers,
                onOpenSheet = { openJournal(journalTab, showPortraitActions, showHudActionSheet, HudJournalTab.MAP) },
                // The feed line and the codex bar stand above the spell bar and its badges.
                modifier = Modifier.padding(bottom = SPELL_BAR_CLEARANCE),
            )
            // Landscape controls: the D-pad, the hotbar across the top, and actions plus spell bar
            // on the right.
            FourWayGameHUD(
                dpad = { modifier -> WorldScreenDPad(handleEvent).invoke(modifier) },
                topControls = { modifier -> WorldScreenHotbarContent(state, handleEvent, onHotbarLongPress)(modifier) },
                rightControls = { modifier ->
                    Box(modifier) {
                        WorldScreenHudActions(
                            inWorld, showNearby, slime, handleEvent, openWardrobe, primaryAction, invokePrimaryAction, journalTab,
                            showPortraitActions, showHudActionSheet, showPack, showSpellbook, chatPrefix, state, lumen, aegis,
                        )(Modifier.align(Alignment.BottomEnd).padding(8.dp))
                        // Offset 180.dp from the start so the spell bar sits beside, not under,
                        // the bottom-end action buttons.
                        spellBar(Modifier.align(Alignment.BottomStart).padding(start = 180.dp, bottom = 8.dp), compact = false)
                    }
                },
            )
        }

        // The name falls back from the dialogue's name to the sandbox NPC's name to the raw npcId;
        // the line falls back from the line to the error to an ellipsis.
        state.ui.npcDialogue?.let { dialogue ->
            DialoguePanel(
                name = dialogue.name ?: RookguardSandbox.npcById(dialogue.npcId)?.name ?: dialogue.npcId,
                line = dialogue.line ?: dialogue.error ?: "…",
                onClose = { handleEvent(GameEvent.DismissNpcDialogue) },
                modifier = Modifier.align(Alignment.TopCenter).padding(insets).padding(top = 72.dp),
            )
        }
        // Centred in portrait so it clears the dock; bottom-centred in landscape.
        if (state.ui.chatOpen) {
            ChatPanel(state, chatPrefix, handleEvent, Modifier.align(if (portrait) Alignment.Center else Alignment.BottomCenter).padding(insets).padding(12.dp))
        }

        // Always composed and shown through visible, so the sheet can animate and keep its place.
        HudActionSheet(
            visible = showHudActionSheet.value,
            onClose = { showHudActionSheet.value = false },
            modifier = Modifier.align(Alignment.TopEnd),
            portrait = portrait,
            header = { WorldScreenJournalTabs(portrait, journalTab)(this) },
        ) {
            // Arguments are positional. The property line reads "<action with underscores as
            // spaces> <propertyId>: done", or the reason, or "refused"; for example, a failed
            // "buy_plot" on "p1" with no reason reads "buy plot p1: refused".
            WorldScreenJournalContent(
                latestState, onEquipment, openWardrobe, showHudActionSheet, showSpellbook, me?.spriteId, referenceSection, state, mapData,
                markers, travelObjective, journalTab, portrait, showSettings,
                state.economy.lastPropertyResult?.let { "${it.action.replace('_', ' ')} ${it.propertyId}: ${if (it.success) "done" else it.reason ?: "refused"}" },
                state.economy.work?.let { "Work: ${it.contractType} (${it.ticks})" },
                state.ui.npcDialogue?.let { it.line ?: it.error },
                loop, objective, "quest", forgeholdRoute, forgeholdRoute?.let(::nextShipmentAction), handleEvent,
                routeSkills.contains("route:economy:payout"), bloomActions, routeSkills.isNotEmpty(), routeSkills, showVocations,
                slime != null, slime, null, null, null, gatherBusy, gatherRefining,
                state.world.cottage != null, state.world.cottage?.carrying != null, showPack, onHotbarTap, onHotbarLongPress, context,
            )()
        }

        // Always composed and driven by open; pinning is capped at MAX_PINNED_SLOTS.
        SpellRuneDrawer(
            open = showSpellbook.value,
            portrait = portrait,
            hudState = hud,
            inventory = state.inventory,
            inWorld = inWorld,
            nowMs = spellClockMs.value,
            lightUntilMs = lightUntil,
            wardUntilMs = wardUntil,
            liveFeedback = hud.previewFeedback ?: state.ui.statusMessage.orEmpty(),
            safeInsets = insets,
            onCastSpell = SpellSelectAction(inWorld, { showSpellbook.value = false }, state, handleEvent, spellHudState, spellClockMs),
            onSelectGuess = { spellHudState.value = hud.copy(selectedGuess = it) },
            onCastRunestone = RunestoneSelectAction(inWorld, { showSpellbook.value = false }, state.ui.runestoneCooldownUntilMs, handleEvent, spellHudState, spellClockMs),
            onTogglePin = { spellHudState.value = hud.togglePin(it, SpellRuneCatalog.MAX_PINNED_SLOTS) },
            onOpenPackRunes = { showSpellbook.value = false; showPack.value = true },
            onClose = { showSpellbook.value = false },
            runestoneCooldownUntilMs = state.ui.runestoneCooldownUntilMs,
        )

        // Back from the pack swaps to the spellbook window, and the spellbook window's back swaps
        // to the pack, so only one of the two shows.
        if (showPack.value) {
            FieldPack(
                state.inventory, inventoryReady, onEquipment, { handleEvent(GameEvent.UsePackItem(it)) }, { showPack.value = false },
                showHeader = portrait, isPortrait = portrait, safeInsets = insets, onBack = { showPack.value = false; showSpellbookWindow = true },
            )
        }
        // Shows the player's sprite id, or null before the player is placed.
        if (showEquipment) EquipmentWindow(state.inventory, inventoryReady, me?.spriteId, onEquipment, { showEquipment = false }, insets)
        if (showSpellbookWindow) {
            SpellbookWindow(state.inventory, inventoryReady, { handleEvent(GameEvent.UsePackItem(it)) }, { showSpellbookWindow = false }, { showSpellbookWindow = false; showPack.value = true }, insets)
        }
        // Each person is paired with the last chat line whose speakerId matches, if any.
        if (showNearby.value) {
            WindowScaffold("Nearby", { showNearby.value = false }, insets) {
                NearbyRosterContent(people.map { actor -> NearbyPerson(actor, state.world.chatMessages.lastOrNull { it.speakerId == actor.id }) }) { actor ->
                    showNearby.value = false
                    // The roster closes before chat opens, and the draft starts addressed to the
                    // chosen person.
                    openNearbyChat(state, handleEvent, chatPrefix, "@${actor.name} ")
                }
            }
        }
        referenceSection.value?.let { section ->
            WindowScaffold(section.label, { referenceSection.value = null }, insets) {
                // The section content also gets the holder, so it can switch or close the section.
                WorldScreenSectionContent(section, referenceSection, state).invoke(this)
            }
        }
        // The only place that changes wideCamera.
        if (showSettings.value) SettingsWindow(insets, wideCamera, { wideCamera = it }) { showSettings.value = false }
        if (showWallet) WalletWindow(RealWindowContent(state, mapData), insets) { showWallet = false }
        // Every guide action closes the guide before opening the map, the world reference or the
        // guide NPC talk.
        if (showGuide) {
            GuideWindow(
                RealWindowContent(state, mapData), insets, { showGuide = false },
                onMap = { showGuide = false; openJournal(journalTab, showPortraitActions, showHudActionSheet, HudJournalTab.MAP) },
                onWorldGuide = { showGuide = false; referenceSection.value = ReferenceSection.WORLD },
                onTalk = { showGuide = false; handleEvent(GameEvent.TalkToNpc("rookguard_guide")) },
            )
        }
        // Closing records the sequence, so the same notice stays hidden while a later one shows.
        state.ui.pickupNotice?.takeIf { it.sequence != dismissedPickup }?.let { notice ->
            PickupWindow(notice.itemName, insets) { dismissedPickup = notice.sequence }
        }
        if (state.ui.showDebugDrawer) {
            WindowScaffold("Debug", { handleEvent(GameEvent.ToggleDebugDrawer) }, insets) {
                // The newest 40 entries, newest on top; trim drops the spaces left by empty
                // fields.
                state.ui.debugLog.takeLast(DEBUG_LINES).asReversed().forEach {
                    Text("${it.direction} ${it.messageType} ${it.preview}".trim(), color = windowText, fontSize = 11.sp, maxLines = 1)
                }
            }
        }
        // Shown while dead until dismissed, using the first DEATH entry in the chronicle's order
        // for killer and lost items, if there is one.
        if (me?.status == PlayerStatus.DEAD && !deathDismissed) {
            val death = chronicle.firstOrNull { it.kind == com.ralvenia.client.chronicle.ChronicleEventKind.DEATH }?.details
            PortraitDeathNotice(DeathNotice(death?.killerName, death?.itemsLost.orEmpty()), insets, { handleEvent(GameEvent.ToggleChronicle) }) { deathDismissed = true }
        }
        // Above the death notice, whose details open it.
        if (state.ui.showChronicle) ChronicleSheet(chronicle, insets) { handleEvent(GameEvent.ToggleChronicle) }
        (overlayState.value as? UiOverlayState.ConfirmDrop)?.let { drop ->
            val close = { overlayState.value = UiOverlayState.None }
            // Rarities needing tier-3 confirmation get the danger dialog; others get the lighter
            // review. Both confirm first, then close.
            if (drop.rarity.requiresTier3Confirm) {
                DangerConfirmDialog(drop.itemName, "Drop ${drop.itemName}?", "Drop", { onConfirmDrop(drop.slotIndex, drop.itemId); close() }, close, danger = true)
            } else {
                DropReview(drop.itemName, { onConfirmDrop(drop.slotIndex, drop.itemId); close() }, close)
            }
        }
    }
}

/**
 * 250 ms gives four clock updates a second while timers run.
 */
private const val CLOCK_TICK_MS = 250L
/**
 * Bottom padding of the landscape top overlay.
 */
private val SPELL_BAR_CLEARANCE = 60.dp
/**
 * Also caps how many rows the debug window lists.
 */
private const val DEBUG_LINES = 40
/**
 * Both the first page size and the step per "load more".
 */
private const val CHRONICLE_PAGE = 10

/** The map, its items and actors, the objective marker, name tags, speech and rune auras. */
@Composable
private fun WorldView(
    state: GameState,
    mapData: MapData?,
    me: PlayerPublic?,
    others: List<PlayerPublic>,
    markers: List<Pair<Int, Int>>,
    wide: Boolean,
    bottomInset: Int,
    onEvent: (GameEvent) -> Unit,
) {
    // Bitmaps are loaded once per AssetManager and cached, so recomposition does not reread them.
    val sprites = rememberWorldSprites()
    val registry = rememberAssetRegistry()
    val measurer = rememberTextMeasurer()
    // Speech is keyed by actor id and drawn above that actor's name tag.
    val speech = rememberNearbySpeech(state.world.currentMap, state.world.chatMessages)
    val runeNow = rememberRuneTime(me, others)
    // The selected target id; a ring marks the matching actor and taps report SelectTarget.
    val selected = state.world.selectedTarget
    SelectableWorldCanvas(
        map = state.world.currentMap,
        data = mapData,
        me = me,
        others = others,
        wide = wide,
        bottomInset = bottomInset,
        selectedId = selected,
        onSelect = { onEvent(GameEvent.SelectTarget(it)) },
        position = { TilePos(it.x.toFloat(), it.y.toFloat()) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Until the player is known nothing is drawn, since the camera follows the player.
        val player = me ?: return@SelectableWorldCanvas
        // Centred on the player; without map data the width and height are null.
        val camera = worldCamera(size.width, size.height, bottomInset, wide, TilePos(player.x.toFloat(), player.y.toFloat()), mapData?.width, mapData?.height)
        // Draw order is tiles, items, objective rings, actors, then every label, so names and
        // speech sit above all sprites.
        drawTiles(camera, mapData, sprites)
        state.world.worldItems.values.forEach { item ->
            val at = camera.point(TilePos(item.x.toFloat(), item.y.toFloat()))
            // Item type maps to a registry entry and then to its bitmap; a missing link falls back
            // to a pale disc.
            val image = registry?.let { it.entryByItemType(item.itemType)?.let { e -> it.worldSprite(e.asset_id) } }?.image
            // Items take half a tile, centred on their tile's point.
            val side = camera.tile * 0.5f
            if (image != null) {
                drawImage(image, IntOffset.Zero, IntSize(image.width, image.height), IntOffset((at.x - side / 2).toInt(), (at.y - side / 2).toInt()), IntSize(side.toInt(), side.toInt()), filterQuality = FilterQuality.None)
            } else {
                drawCircle(Color(0xFFE7CD97), side / 2, at)
            }
        }
        // Hollow ring, 0.45 of a tile in radius and 3 px wide, on each objective tile.
        markers.forEach { (x, y) -> drawCircle(Color(0xFFE7CD97), camera.tile * 0.45f, camera.point(TilePos(x.toFloat(), y.toFloat())), style = Stroke(3f)) }
        (others + player).sortedBy { it.y }.forEach { actor ->
            val at = camera.point(TilePos(actor.x.toFloat(), actor.y.toFloat()))
            // Drawn before the actor, so the sprite covers the ring's inner part.
            if (actor.id == selected) drawCircle(Color(0xFFE8B04A), camera.tile * 0.5f, at, style = Stroke(2f))
            // Actors are sorted by y, so larger y is drawn later and overlaps those behind it.
            drawActor(actor, at, camera.tile, sprites)
            if (actor.hasRuneLight(runeNow)) drawRuneLight(at.x, at.y, camera.tile)
            if (actor.hasRuneWard(runeNow)) drawRuneWard(at.x, at.y, camera.tile)
        }
        (others + player).forEach { actor ->
            if (actor.status == PlayerStatus.DEAD) return@forEach
            val at = camera.point(TilePos(actor.x.toFloat(), actor.y.toFloat()))
            // A second pass so no later sprite can hide a label; dead actors get none, and the
            // player's own label is flagged.
            drawActorLabel(measurer, actor.name, speech[actor.id]?.message, actor.id == player.id, at.x, at.y, camera.tile)
        }
    }
}

/**
 * Draws only tiles near the camera's centre, clipped to the map; a tile with no sprite is filled
 * with its minimap colour.
 */
private fun DrawScope.drawTiles(camera: WorldCamera, map: MapData?, sprites: WorldSprites) {
    map ?: return
    val half = camera.tile / 2f
    // Half the visible span in tiles plus two of margin. A 1,080 px width with 48 px tiles gives
    // 22 / 2 + 2 = 13 columns each side of lookX.
    val columns = (size.width / camera.tile).toInt() / 2 + 2
    val rows = (camera.visibleHeight / camera.tile).toInt() / 2 + 2
    for (y in (camera.lookY.toInt() - rows)..(camera.lookY.toInt() + rows)) {
        for (x in (camera.lookX.toInt() - columns)..(camera.lookX.toInt() + columns)) {
            // The margin can reach past the map's edges, so tiles outside 0 until width and 0
            // until height are skipped.
            if (x !in 0 until map.width || y !in 0 until map.height) continue
            val at = camera.point(TilePos(x.toFloat(), y.toFloat()))
            val tile = map.tileAt(x, y)
            val image = sprites.tiles[tile]?.image
            val left = (at.x - half).toInt()
            val top = (at.y - half).toInt()
            // One pixel larger than the tile, so the truncated left and top offsets never leave
            // gaps between neighbours.
            val side = camera.tile.toInt() + 1
            if (image != null) {
                drawImage(image, IntOffset.Zero, IntSize(image.width, image.height), IntOffset(left, top), IntSize(side, side), filterQuality = FilterQuality.None)
            } else {
                drawRect(minimapColor(tile), Offset(left.toFloat(), top.toFloat()), Size(side.toFloat(), side.toFloat()))
            }
        }
    }
}

/** The actor's south idle frame standing on its tile, or a plain disc without a sheet. */
private fun DrawScope.drawActor(actor: PlayerPublic, at: Offset, tile: Float, sprites: WorldSprites) {
    // Outfit sprite ids map to their bundled sheet; unknown ids are looked up as they stand.
    val sheetId = OutfitIdentity.bySpriteId(actor.spriteId)?.bundledSpriteId ?: actor.spriteId
    // Player and NPC sheets are tried before display-only creature sheets.
    val sprite = sprites.characters[sheetId] ?: sprites.visualCreatures[sheetId]
    val alpha = if (actor.status == PlayerStatus.DEAD) 0.35f else 1f
    if (sprite == null) {
        // Without a sheet, "mob:" actors get a green disc and everyone else a grey one, at 0.35 of
        // a tile in radius.
        drawCircle(if (actor.id.startsWith("mob:")) Color(0xFF7CCF5A) else Color(0xFFB0B0B0), tile * 0.35f, at, alpha = alpha)
        return
    }
    // Uses the south row, falling back to the direction's own row, at the sheet's idle column;
    // resolveSourceFrame clamps it inside the sheet.
    val frame = resolveSourceFrame(sprite.metadata, CharacterFrame(CharacterDirection.SOUTH, sprite.metadata.idleColumn))
    val side = tile.toInt()
    // A one-tile square whose bottom sits on the tile's bottom edge, at at.y + tile / 2.
    drawImage(
        sprite.image, IntOffset(frame.x, frame.y), IntSize(frame.width, frame.height),
        IntOffset((at.x - tile / 2).toInt(), (at.y + tile / 2 - side).toInt()), IntSize(side, side),
        alpha = alpha, filterQuality = FilterQuality.None,
    )
}

@Composable
private fun DialoguePanel(name: String, line: String, onClose: () -> Unit, modifier: Modifier) {
    // At most 520.dp wide, so it stays readable on wide screens.
    WindowFrame("panel_frame", modifier.widthIn(max = 520.dp).testTag("NpcDialogue")) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(name, color = windowGold, fontSize = 16.sp)
            Text(line, color = windowText, fontSize = 14.sp)
            PixelButton("Close", onClose, Modifier.fillMaxWidth(), contentDescription = "Close dialogue")
        }
    }
}

/** Nearby chat: the latest lines said on this map, a line to type and Send. */
@Composable
private fun ChatPanel(state: GameState, chatPrefix: MutableState<String>, onEvent: (GameEvent) -> Unit, modifier: Modifier) {
    // Keyed on the prefix, so a new prefix such as "@name " replaces the draft.
    var draft by remember(chatPrefix.value) { mutableStateOf(chatPrefix.value) }
    WindowFrame("panel_frame", modifier.widthIn(max = 520.dp).testTag("ChatPanel")) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only lines spoken on the current map; the newest six.
            state.world.chatMessages.filter { it.spokenOn == state.world.currentMap }.takeLast(CHAT_LINES).forEach { entry ->
                Text("${entry.from}: ${entry.message}", color = windowText, fontSize = 12.sp, maxLines = 2)
            }
            // Input past 120 characters is cut, including pasted text.
            PixelInput(draft, { draft = it.take(CHAT_MAX_LENGTH) }, Modifier.testTag("ChatInput"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only when the draft has a non-blank character.
                PixelButton("Send", {
                    onEvent(GameEvent.SendChat(draft))
                    draft = ""
                    // Both are cleared, so the next open starts empty rather than with the old
                    // address.
                    chatPrefix.value = ""
                }, Modifier.weight(1f), enabled = draft.isNotBlank(), primary = true)
                // Closing goes through the game event, since chatOpen lives in the game state.
                PixelButton("Close chat", { onEvent(GameEvent.ToggleChat) }, Modifier.weight(1f))
            }
        }
    }
}

private const val CHAT_LINES = 6
private const val CHAT_MAX_LENGTH = 120

@Composable
private fun DropReview(itemName: String, onDrop: () -> Unit, onCancel: () -> Unit) {
    // A translucent black backdrop covers the screen behind the review.
    Box(Modifier.fillMaxSize().background(Color(0xB0000000)), contentAlignment = Alignment.Center) {
        WindowFrame("panel_frame", Modifier.widthIn(max = 360.dp).testTag("DropReview")) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Drop $itemName?", color = windowGold, fontSize = 16.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    PixelButton("Drop", onDrop, Modifier.weight(1f), danger = true)
                    TextButton(onCancel) { DropConfirmationCancelLabel() }
                }
            }
        }
    }
}

/** The chronicle, newest first, a page at a time. */
@Composable
private fun ChronicleSheet(events: List<ChronicleEvent>, insets: PaddingValues, onClose: () -> Unit) {
    // remember has no key, so pages already shown stay while new events arrive.
    var shown by remember { mutableStateOf(CHRONICLE_PAGE) }
    WindowScaffold("Chronicle", onClose, insets) {
        if (events.isEmpty()) Text("Nothing chronicled yet.", color = windowText)
        // hasMore is true while more events exist than are shown. With 23 events the button shows
        // at 10 and 20, then hides at 30.
        val page = ChronicleSnapshotUi(events.take(shown), events.size > shown)
        page.events.forEach { event ->
            val what = event.details.itemName ?: event.details.contributionId ?: event.details.killerName ?: ""
            Text("${event.kind.name.lowercase().replace('_', ' ')} $what · ${event.status.name.lowercase()}".trim(), color = windowText, fontSize = 12.sp)
        }
        // Each tap shows ten more.
        if (page.hasMore) TextButton({ shown += CHRONICLE_PAGE }) { ChronicleSheetLoadMoreLabel() }
    }
}
