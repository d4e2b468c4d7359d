/*
 * GameStore, the world's state holder, and its shared top-level constants: skill ids treated as
 * route actions, buffer caps, preference keys and the default server address.
 */

package com.ralvenia.client.game

import android.content.Context
import com.ralvenia.client.BuildConfig
import com.ralvenia.client.actions.ActionBus
import com.ralvenia.client.actions.SocketActionTransport
import com.ralvenia.client.chronicle.ChronicleStore
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.network.GameSocket
import com.ralvenia.client.network.HealthApi
import com.ralvenia.client.progression.UnlockState
import com.ralvenia.client.protocol.AttackIntentMessage
import com.ralvenia.client.protocol.BuyHouseMessage
import com.ralvenia.client.protocol.ChatLineMessage
import com.ralvenia.client.protocol.ClientMessage
import com.ralvenia.client.protocol.CombatRejectedMessage
import com.ralvenia.client.protocol.HelloMessage
import com.ralvenia.client.protocol.InventorySnapshotMessage
import com.ralvenia.client.protocol.ListHouseMessage
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.MapLandmark
import com.ralvenia.client.protocol.MapName
import com.ralvenia.client.protocol.MapSpawn
import com.ralvenia.client.protocol.MoveMessage
import com.ralvenia.client.protocol.MoveResultMessage
import com.ralvenia.client.protocol.NpcDialogueErrorMessage
import com.ralvenia.client.protocol.NpcDialogueMessage
import com.ralvenia.client.protocol.PressureMetricsSnapshotMessage
import com.ralvenia.client.protocol.PropertyResultMessage
import com.ralvenia.client.protocol.PropertySnapshotMessage
import com.ralvenia.client.protocol.PropertyStateMessage
import com.ralvenia.client.protocol.RunestoneDeniedMessage
import com.ralvenia.client.protocol.RunestoneResultMessage
import com.ralvenia.client.protocol.SendChatMessage
import com.ralvenia.client.protocol.ServerMessage
import com.ralvenia.client.protocol.SkillResultMessage
import com.ralvenia.client.protocol.StartWorkContractMessage
import com.ralvenia.client.protocol.TalkToNpcMessage
import com.ralvenia.client.protocol.TileCode
import com.ralvenia.client.protocol.TemChallengeMessage
import com.ralvenia.client.protocol.UnlistHouseMessage
import com.ralvenia.client.protocol.UseSkillMessage
import com.ralvenia.client.protocol.WalletSnapshotMessage
import com.ralvenia.client.protocol.WelcomeMessage
import com.ralvenia.client.protocol.WorldSnapshotMessage
import com.ralvenia.client.ui.components.hotbar.InventoryToHotbarMapper
import com.ralvenia.client.ui.components.hotbar.ItemPresentationCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/** Enables client-side move prediction. */
private const val CLIENT_MOVE_PREDICTION: Boolean = true

/**
 * Joins the fixed ids with each ShipmentClue's skillId; because the result is a set, any id
 * appearing in both is kept once.
 */
internal val ROUTE_ACTION_SKILL_IDS: Set<String> = setOf(
    "route:survey:forgehold",
    "route:survey:moonspire",
    "route:safety:forgehold",
    "route:safety:moonspire",
    "route:quest:shipment",
    "route:economy:forgehold",
    "route:economy:settle",
    "route:economy:payout",
    "route:craft:soulsteel",
    "route:craft:ashglass",
    "route:craft:refine",
    "route:craft:mint",
    "route:gate:heartforge",
    "route:gate:moonspire",
    "route:dream:traverse",
    "route:dream:arrive",
    "route:dream:interpret",
    "route:dream:fragment",
    "activity:fishing:rookguard",
) + ShipmentClue.entries.map { it.skillId }

/**
 * Witness lifetime of 12 seconds, in milliseconds.
 */
private const val WITNESS_TTL_MS = 12_000L

/** Cap on the chat message buffer. */
private const val MAX_CHAT_MESSAGES = 50

/** Debug-log ring-buffer capacity. */
private const val MAX_DEBUG_LOG = 100

/**
 * The same preference file CharacterCreateActivity reads, so the identity URL, the server URL and
 * the guest token live together.
 */
internal const val PREFS_NAME = "ralvenia_prefs"

/**
 * Preference keys under PREFS_NAME for the stored guest token and server URL.
 */
private const val KEY_GUEST_TOKEN = "guest_token"

/**
 * When this key is unset, serverUrl falls back to DEFAULT_SERVER_URL.
 */
private const val KEY_SERVER_URL = "server_url"

/** Default server URL. */
internal val DEFAULT_SERVER_URL: String = BuildConfig.WS_BASE_URL

/**
 * The world's state for the screen. While the game server's socket is in the world, each event
 * is sent as the protocol's client message and server messages update the state; while it is
 * not, the world runs offline on [RookguardSandbox] (the "Offline preview"). The socket keeps
 * reconnecting with backoff in the background.
 */
class GameStore(
    context: Context,
    private val scope: CoroutineScope,
    http: OkHttpClient = OkHttpClient(),
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /**
     * Every change goes through update, which retries on concurrent writes, so changes from the
     * socket collectors and from the UI do not overwrite each other.
     */
    internal val _state = MutableStateFlow(GameState.INITIAL)
    val state: StateFlow<GameState> = _state.asStateFlow()

    /**
     * Tracks moves sent ahead of the server's answer. send, the world snapshot and the move
     * results all consult it.
     */
    internal val movePredictor = MovePredictor()
    /**
     * Shares the store's scope and clock.
     */
    internal val wsClient = GameSocket(scope, http, clock)
    private val healthApi = HealthApi(http)
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val unlock = MutableStateFlow(UnlockState.DEFAULT)
    /**
     * Handed to RookguardSandbox.respawnMobs on each offline tick.
     */
    private val deadSinceMs = mutableMapOf<String, Long>()

    val chronicle = ChronicleStore()
    /**
     * Action intents are sent through sendMessage, so a failed send sets the same status message
     * as any other.
     */
    val actionBus = ActionBus(chronicle = chronicle, transport = SocketActionTransport(::sendMessage))

    /** The current map: the server's, or the offline preview's Rookguard. */
    var map: MapData? = null
        private set

    /**
     * Read on every access, so a changed preference applies at the next connect or health check.
     */
    val serverUrl: String get() = prefs.getString(KEY_SERVER_URL, null) ?: DEFAULT_SERVER_URL

    /**
     * Any other connection state, including one still in the handshake, counts as offline, and
     * events keep going to the sandbox.
     */
    private val online: Boolean get() = _state.value.connection == ConnectionState.InWorld

    // The collectors subscribe at once (undispatched), so no socket event goes by unseen.
    init {
        // The four collectors start before start() is called.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { wsClient.connectionState.collect(ObserveConnectionStateCollector(this@GameStore)) }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { wsClient.events.collect(ObserveWsEventsCollector(this@GameStore)) }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { wsClient.diagnostics.collect(ObserveWsDiagnosticsCollector(this@GameStore)) }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { unlock.collect(GameStoreObserveUnlockState(this@GameStore)) }
    }

    /**
     * Enters the world as [characterId]: the offline preview at once, and the game server when
     * it answers.
     */
    fun start(characterId: String, playerName: String, spriteId: String) {
        // The map is set before the initial state, so the sandbox builds on the preview map.
        map = offlinePreviewMap()
        _state.value = RookguardSandbox.createInitialState(characterId, playerName, spriteId, map).copy(
            session = SessionState(characterId = characterId, playerName = playerName, serverUrl = serverUrl),
        )
        // Every RESPAWN_TICK_MS for the life of the scope, mobs respawn, but only while offline.
        scope.launch {
            while (isActive) {
                delay(RESPAWN_TICK_MS)
                if (!online) _state.update { RookguardSandbox.respawnMobs(it, deadSinceMs, map, clock()) }
            }
        }
        // The state and session are set first, so the hello sent on connect can carry the
        // character id and name.
        checkHealth()
        wsClient.connect(serverUrl)
    }

    fun stop() {
        // Only disconnects; the respawn loop ends when the owner cancels the scope.
        wsClient.disconnect()
    }

    fun onEvent(event: GameEvent) {
        when (event) {
            // The chronicle and debug toggles and target selection only change local UI state,
            // online or offline.
            GameEvent.ToggleChronicle -> _state.update { it.copy(ui = it.ui.copy(showChronicle = !it.ui.showChronicle)) }
            GameEvent.ToggleDebugDrawer -> _state.update { it.copy(ui = it.ui.copy(showDebugDrawer = !it.ui.showDebugDrawer)) }
            is GameEvent.SelectTarget -> _state.update { it.copy(world = it.world.copy(selectedTarget = event.targetId)) }
            else -> if (online) send(event) else reduceOffline(event)
        }
        // Runs for every event, whether it went to the server or to the sandbox.
        updateUnlock(event)
    }

    /** Equips or unequips an item of the pack (online; the preview has no equipment). */
    fun toggleEquipment(itemId: String) {
        // Unknown items and items without an equipment intent do nothing. Offline, nothing is
        // sent.
        val message = _state.value.inventory.items[itemId]?.equipmentIntent() ?: return
        if (online) sendMessage(message)
    }

    /** Drops the hotbar slot's item once the player confirmed it; offline it leaves the pack and the slots are filled again. */
    fun confirmDrop(slotIndex: Int, itemId: String) {
        val inventory = _state.value.inventory
        // Returns when confirmedDrop finds no confirmed drop for this slot and item.
        val drop = inventory.confirmedDrop(slotIndex, itemId) ?: return
        val item = inventory.items[itemId]
        if (online) {
            // Online, the drop goes through the action bus, so it is chronicled while it is
            // pending.
            dispatch { dispatchDropHotbarSlot(slotIndex, drop.itemId, item?.displayName, item?.rarity) }
        } else {
            // Offline, the item leaves the pack and the hotbar is rebuilt from the items that
            // remain.
            _state.update { state ->
                val items = state.inventory.items - itemId
                state.copy(inventory = state.inventory.copy(items = items, hotbarSlots = RookguardSandbox.buildHotbar(items)))
            }
        }
    }

    fun checkHealth() {
        // runCatching turns a thrown error into the failure branch, using its message or else its
        // class name.
        scope.launch {
            runCatching { healthApi.check(serverUrl) }
                .onSuccess { CheckHealthOnSuccess(this@GameStore, it).run() }
                .onFailure { CheckHealthOnFailure(this@GameStore, it.message ?: it.javaClass.simpleName).run() }
        }
    }

    internal fun logDebug(direction: String, text: String) = appendDebug(DebugLogEntry(clock(), direction, "", text))

    /**
     * Message text is cut to 160 characters to keep the debug log short.
     */
    internal fun logReceived(message: ServerMessage) =
        appendDebug(DebugLogEntry(clock(), "in", message.javaClass.simpleName, message.toString().take(160)))

    internal fun onConnected() {
        val session = _state.value.session
        val me = _state.value.world.me
        // Each field prefers the session, then the player in the state, then an empty string. The
        // stored guest token is sent when there is one.
        sendMessage(
            HelloMessage(
                characterId = session.characterId ?: me?.id.orEmpty(),
                name = session.playerName ?: me?.name.orEmpty(),
                spriteId = me?.spriteId.orEmpty(),
                guestToken = prefs.getString(KEY_GUEST_TOKEN, null),
            ),
        )
    }

    internal fun handleServerMessage(message: ServerMessage) {
        val now = clock()
        when (message) {
            is WelcomeMessage -> {
                // The guest token is stored for the next hello.
                message.guestToken?.let { prefs.edit().putString(KEY_GUEST_TOKEN, it).apply() }
                _state.update { it.copy(session = it.session.copy(playerId = message.playerId)) }
                wsClient.markConnected()
            }
            is WorldSnapshotMessage -> {
                // A snapshot without a map keeps the current one.
                message.map?.let { map = it }
                val correction = if (CLIENT_MOVE_PREDICTION) movePredictor.onSelfMoved(message.me.x, message.me.y, now) else null
                // The server's first world replaces the offline preview's chat and progress.
                val fromPreview = wsClient.connectionState.value != ConnectionState.InWorld
                _state.update { state ->
                    val predicted = state.world.me?.takeIf { correction == null && CLIENT_MOVE_PREDICTION && movePredictor.isPredicting }
                    state.copy(
                        world = state.world.copy(
                            currentMap = MapName.entries.firstOrNull { it.name.equals(map?.name, true) } ?: state.world.currentMap,
                            me = predicted?.let { message.me.copy(x = it.x, y = it.y) } ?: message.me,
                            otherPlayers = message.others.associateBy { it.id },
                            worldItems = message.items.associate { it.itemId to WorldItemState(it.itemId, it.itemType, it.x, it.y) },
                            chatMessages = if (fromPreview) emptyList() else state.world.chatMessages,
                        ),
                        progression = if (fromPreview) ProgressionState(message.progress) else message.progress?.let { state.progression.copy(loop = it) } ?: state.progression,
                    )
                }
                wsClient.markInWorld()
            }
            is MoveResultMessage -> {
                // The predictor decides where the player ends up, from the server's result and any
                // moves still pending.
                val at = movePredictor.onMoveResult(message.ok, message.x, message.y, message.mapChanged, now)
                moveMe(at.x, at.y)
            }
            is ChatLineMessage -> _state.update { state ->
                val entry = ChatEntry(message.id, message.from, message.text, message.atMs.takeIf { it > 0 } ?: now, message.speakerId, state.world.currentMap)
                state.copy(world = state.world.copy(chatMessages = (state.world.chatMessages + entry).takeLast(MAX_CHAT_MESSAGES)))
            }
            is InventorySnapshotMessage -> _state.update { state ->
                val items = message.items.map(InventoryToHotbarMapper::fromItemInfo)
                // Protected items never reach the hotbar. The other items fill the first
                // QUICK_ITEM_CAPACITY slots in order, and slots past the last item stay null.
                val quick = items.filter { it.slot != "protected" }.take(QUICK_ITEM_CAPACITY).map(InventoryToHotbarMapper::toHotbarItem)
                state.copy(
                    inventory = InventoryState(
                        items = items.associateBy { it.itemId },
                        hotbarSlots = List(QUICK_ITEM_CAPACITY) { quick.getOrNull(it) },
                        hasCurrentSnapshot = true,
                    ),
                )
            }
            is WalletSnapshotMessage -> _state.update { it.copy(economy = it.economy.copy(gold = message.gold)) }
            is NpcDialogueMessage -> setDialogue(NpcDialogueStatus(message.npcId, message.placeId, message.tier, message.line))
            is NpcDialogueErrorMessage -> setDialogue(NpcDialogueStatus(message.npcId, error = message.error))
            is TemChallengeMessage -> _state.update {
                // The witness expires after the shorter of the server's timeout and 12 s. A
                // timeout of 30 s gives 12 000 ms; 5 s gives 5 000 ms.
                it.copy(ui = it.ui.copy(witness = message.message, witnessExpiresAtMs = now + minOf(WITNESS_TTL_MS, message.timeoutSeconds * 1_000L)))
            }
            is RunestoneResultMessage -> status(
                "${message.caster.name} cast the runestone: ${SpellRuneCatalog.elementLabel(message.face)}. ${message.whisper}",
                runestoneCooldownUntilMs = now + SpellRuneCatalog.RUNESTONE_COOLDOWN_MS,
            )
            is RunestoneDeniedMessage -> status("The runestone refused: ${message.reason.replace('_', ' ')}.")
            is PropertyResultMessage -> _state.update {
                // The last property action's result is kept for the screen.
                it.copy(economy = it.economy.copy(lastPropertyResult = PropertyResultStatus(message.action, message.propertyId, message.success, message.reason)))
            }
            is PropertySnapshotMessage -> _state.update { it.copy(economy = it.economy.copy(properties = message.properties.associateBy { p -> p.propertyId })) }
            is PropertyStateMessage -> _state.update {
                // A single property update is merged into the map, while a snapshot replaces the
                // whole map.
                it.copy(economy = it.economy.copy(properties = it.economy.properties + (message.property.propertyId to message.property)))
            }
            is PressureMetricsSnapshotMessage -> status("Pressure metrics: ${message.status}")
            is CombatRejectedMessage -> status("Attack refused: ${message.reason.replace('_', ' ')}.")
            is SkillResultMessage -> {
                // The three reactions are independent: status text, the cottage loop from the
                // payload, and work ticks.
                itemUseFeedback(message)?.let { status(it) }
                message.payload?.let(CottageFurnitureCatalog::loopFromSkillPayload)?.let { loop ->
                    _state.update { it.copy(world = it.world.copy(cottage = loop)) }
                }
                // A result for the start message's type or for any "work:" id adds one tick.
                // Starting with no contract, a start result and then a work:tick result leave
                // ticks at 2.
                if (message.skillId == StartWorkContractMessage().type || message.skillId.startsWith("work:")) {
                    _state.update { it.copy(economy = it.economy.copy(work = WorkContractStatus(message.skillId, (it.economy.work?.ticks ?: 0) + 1))) }
                }
            }
        }
    }

    private fun send(event: GameEvent) {
        val state = _state.value
        val now = clock()
        when (event) {
            is GameEvent.Move -> {
                // With no player in the state, the move is not sent.
                val me = state.world.me ?: return
                if (CLIENT_MOVE_PREDICTION) {
                    // The position changes locally only when the predictor returns a step; the
                    // move message is sent either way.
                    movePredictor.onSend(me.x, me.y, event.direction, now) { x, y -> canStep(x, y) }?.let { moveMe(it.x, it.y) }
                }
                sendMessage(MoveMessage(event.direction))
            }
            is GameEvent.Attack -> dispatch { dispatchAttack(event.targetId) }
            is GameEvent.PickupItem -> {
                // Only items currently in the world can be picked up.
                val item = state.world.worldItems[event.itemId] ?: return
                dispatch { dispatchPickupItem(item.itemId, ItemPresentationCatalog.resolve(item.itemType).name, item.x, item.y) }
            }
            is GameEvent.WorldEventContribution ->
                dispatch { dispatchWorldEventContribution(WITNESS_MOTH_EVENT_ID, event.contributionId) }
            is GameEvent.TalkToNpc -> {
                // The dialogue opens with just the npc id until the server's line arrives.
                setDialogue(NpcDialogueStatus(event.npcId))
                sendMessage(TalkToNpcMessage(event.npcId))
            }
            is GameEvent.SendChat -> if (event.message.isNotBlank()) sendMessage(SendChatMessage(event.message.trim()))
            is GameEvent.UsePackItem -> state.inventory.useIntent(event.itemId, state.world)?.let(::sendMessage)
            is GameEvent.UseHotbarSlot -> {
                // The slot's item must still be in the pack. Its equipment intent is used before
                // its use intent.
                val item = state.inventory.hotbarSlots.getOrNull(event.index)?.let { state.inventory.items[it.id] } ?: return
                (item.equipmentIntent() ?: state.inventory.useIntent(item.itemId, state.world))?.let(::sendMessage)
            }
            is GameEvent.DeclareVocation -> sendMessage(UseSkillMessage("vocation:${event.vocation.name.lowercase()}"))
            // A null element gives the slot id for a plain cast.
            GameEvent.CastRunestone -> sendMessage(UseSkillMessage(SpellRuneCatalog.runestoneSlotId(null), SpellRuneCatalog.RUNESTONE_TABLE_ID))
            is GameEvent.CastRunestoneGuess ->
                sendMessage(UseSkillMessage(SpellRuneCatalog.runestoneSlotId(event.element), SpellRuneCatalog.RUNESTONE_TABLE_ID))
            GameEvent.InspectWallet -> sendMessage(UseSkillMessage("wallet:inspect"))
            is GameEvent.RouteAction -> if (event.skillId in ROUTE_ACTION_SKILL_IDS) sendMessage(UseSkillMessage(event.skillId))
            GameEvent.StartWorkContract -> sendMessage(StartWorkContractMessage())
            GameEvent.TickWorkContract -> sendMessage(UseSkillMessage("work:tick"))
            is GameEvent.BuyHouse -> sendMessage(BuyHouseMessage(event.propertyId))
            is GameEvent.ListHouse -> sendMessage(ListHouseMessage(event.propertyId, event.price))
            is GameEvent.UnlistHouse -> sendMessage(UnlistHouseMessage(event.propertyId))
            is GameEvent.Gather -> sendMessage(UseSkillMessage("gather:node", event.nodeId))
            is GameEvent.Deliver -> sendMessage(UseSkillMessage("gather:deliver", event.stationId))
            is GameEvent.Refine -> sendMessage(UseSkillMessage("gather:refine", event.stationId))
            is GameEvent.CottageFurniture -> if (CottageFurnitureSkills.isSkill(event.skillId)) sendMessage(UseSkillMessage(event.skillId))
            // These are handled by the offline reducer even while online.
            GameEvent.DismissNpcDialogue, GameEvent.ToggleChat, GameEvent.DismissError -> reduceOffline(event)
            // Already applied in onEvent.
            GameEvent.ToggleChronicle, GameEvent.ToggleDebugDrawer, is GameEvent.SelectTarget -> Unit
        }
    }

    private fun reduceOffline(event: GameEvent) {
        val event = if (event is GameEvent.UseHotbarSlot) {
            // A hotbar slot becomes UsePackItem for the item in that slot; an empty or missing
            // slot does nothing.
            _state.value.inventory.hotbarSlots.getOrNull(event.index)?.let { GameEvent.UsePackItem(it.id) } ?: return
        } else {
            event
        }
        // The sandbox receives the current map and time along with the event.
        _state.update { RookguardSandbox.reduce(it, event, map, clock()) }
    }

    /**
     * Returns whether the socket took the message. On failure it sets a status, and the message
     * type is logged as "out" either way.
     */
    private fun sendMessage(message: ClientMessage): Boolean {
        val sent = wsClient.send(message)
        if (!sent) status("Not connected to the game server.")
        logDebug("out", message.type)
        return sent
    }

    /** Hands an action to the bus, which chronicles it where the player stands. */
    private fun dispatch(action: suspend ActionBus.() -> Unit) {
        val world = _state.value.world
        // The bus gets the current position (map name in lower case, x, y) before the action is
        // launched, so the chronicle entry records where it happened.
        world.me?.let { actionBus.updatePosition(world.currentMap.name.lowercase(), it.x, it.y) }
        scope.launch { actionBus.action() }
    }

    /**
     * Prediction is allowed only on a predictable tile that no living other player occupies, and
     * never without a map.
     */
    private fun canStep(x: Int, y: Int): Boolean {
        val map = map ?: return false
        val state = _state.value
        return MovePrediction.isPredictableTile(map.tileAt(x, y)) &&
            state.world.otherPlayers.values.none { it.x == x && it.y == y && it.status == com.ralvenia.client.protocol.PlayerStatus.ALIVE }
    }

    private fun moveMe(x: Int, y: Int) = _state.update { state ->
        state.copy(world = state.world.copy(me = state.world.me?.copy(x = x, y = y)))
    }

    private fun setDialogue(dialogue: NpcDialogueStatus) = _state.update { it.copy(ui = it.ui.copy(npcDialogue = dialogue)) }

    /**
     * A null cooldown keeps the existing one.
     */
    private fun status(text: String, runestoneCooldownUntilMs: Long? = null) = _state.update {
        it.copy(ui = it.ui.copy(statusMessage = text, runestoneCooldownUntilMs = runestoneCooldownUntilMs ?: it.ui.runestoneCooldownUntilMs))
    }

    /**
     * The debug log keeps the newest 100 entries.
     */
    private fun appendDebug(entry: DebugLogEntry) = _state.update {
        it.copy(ui = it.ui.copy(debugLog = (it.ui.debugLog + entry).takeLast(MAX_DEBUG_LOG)))
    }

    /** The HUD unfolds as [UnlockState] says: stage 1 with the first fight, 2 with the first pickup. */
    private fun updateUnlock(event: GameEvent) {
        // The stage only rises. A pickup sets 2, and a later attack does not lower it to 1.
        val stage = when (event) {
            is GameEvent.Attack -> 1
            is GameEvent.PickupItem -> 2
            else -> return
        }
        if (stage > unlock.value.stage) unlock.value = UnlockState(stage)
    }

    private companion object {
        const val RESPAWN_TICK_MS = 1_000L
        const val WITNESS_MOTH_EVENT_ID = "witness_moth_bloom"
    }
}

/**
 * Rookguard for the offline preview: grass inside a wall, with the trial's rune tiles and the
 * places the sandbox and its guide name (the Training Yard, Oath Hall, the runestone table).
 */
private fun offlinePreviewMap(): MapData {
    // Tiles are stored row by row, so the tile at (x, y) is tiles[y * width + x].
    val width = 72
    val height = 54
    val tiles = MutableList(width * height) { i ->
        val x = i % width
        val y = i / width
        // The outer ring of the 72 by 54 map is wall; everything inside is grass.
        if (x == 0 || y == 0 || x == width - 1 || y == height - 1) TileCode.WALL.code else TileCode.GRASS.code
    }
    // Puts the trial and gate tiles at (21, 37), (28, 30), (34, 25) and (56, 14).
    tiles[37 * width + 21] = TileCode.TUTORIAL_MOVE.code
    tiles[30 * width + 28] = TileCode.TUTORIAL_CHAT.code
    tiles[25 * width + 34] = TileCode.TUTORIAL_TEM.code
    tiles[14 * width + 56] = TileCode.GATE_TO_AZURA.code
    // Spawn and the runestone table use the sandbox's constants, so the preview map matches the
    // sandbox's own coordinates.
    return MapData(
        name = "rookguard",
        width = width,
        height = height,
        spawn = MapSpawn(RookguardSandbox.DEFAULT_SPAWN_X, RookguardSandbox.DEFAULT_SPAWN_Y),
        tiles = tiles,
        landmarks = mapOf(
            "training_yard" to MapLandmark(38, 20, 5, 5),
            "guild_hall" to MapLandmark(45, 16, 5, 5),
            "runestone_table" to MapLandmark(RookguardSandbox.RUNESTONE_TABLE_X, RookguardSandbox.RUNESTONE_TABLE_Y, 1, 1),
        ),
    )
}
