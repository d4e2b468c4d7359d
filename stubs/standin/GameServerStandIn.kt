/*
 * Stand-in for the game server (not rebuilt): a plain WebSocket server on localhost, carried by
 * OkHttp's MockWebServer, with the health endpoint beside it. It keeps one small world (a walled
 * map, the player, a guide, a training slime, another player, an herb on the ground, a pack and
 * gold) and answers each client message with the server message the client expects for it. It
 * has no game rules beyond keeping that data consistent: moves need a free walkable tile, attacks
 * and pickups need the target beside the player; a creature that survives a hit strikes back, and
 * a slain one, or a fallen player, comes back after a while.
 */
package standin

import com.ralvenia.client.protocol.AttackIntentMessage
import com.ralvenia.client.protocol.BuyHouseMessage
import com.ralvenia.client.protocol.ChatLineMessage
import com.ralvenia.client.protocol.CombatRejectedMessage
import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.protocol.DropItemMessage
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.EquipItemMessage
import com.ralvenia.client.protocol.HelloMessage
import com.ralvenia.client.protocol.InventorySnapshotMessage
import com.ralvenia.client.protocol.ItemInfo
import com.ralvenia.client.protocol.ListHouseMessage
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.MapLandmark
import com.ralvenia.client.protocol.MapSpawn
import com.ralvenia.client.protocol.MoveMessage
import com.ralvenia.client.protocol.MoveResultMessage
import com.ralvenia.client.protocol.NpcDialogueMessage
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.protocol.PropertyPublic
import com.ralvenia.client.protocol.PropertyResultMessage
import com.ralvenia.client.protocol.PropertyStateMessage
import com.ralvenia.client.protocol.PropertyStatus
import com.ralvenia.client.protocol.ProtocolJson
import com.ralvenia.client.protocol.RunestoneCaster
import com.ralvenia.client.protocol.RunestoneResultMessage
import com.ralvenia.client.protocol.SendChatMessage
import com.ralvenia.client.protocol.ServerMessage
import com.ralvenia.client.protocol.SkillResultMessage
import com.ralvenia.client.protocol.StartWorkContractMessage
import com.ralvenia.client.protocol.TalkToNpcMessage
import com.ralvenia.client.protocol.TileCode
import com.ralvenia.client.protocol.UnequipItemMessage
import com.ralvenia.client.protocol.UnlistHouseMessage
import com.ralvenia.client.protocol.UseSkillMessage
import com.ralvenia.client.protocol.WalletSnapshotMessage
import com.ralvenia.client.protocol.WelcomeMessage
import com.ralvenia.client.protocol.WorldItemPublic
import com.ralvenia.client.protocol.WorldSnapshotMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.math.abs

class GameServerStandIn : AutoCloseable {
    private val server = MockWebServer()
    private val sockets = mutableListOf<WebSocket>()
    private var nextId = 1
    private val respawns = Timer("stand-in respawns", true)

    /** Set false to make the health endpoint answer 503. */
    @Volatile var healthy = true

    val map = MapData("rookguard", WIDTH, HEIGHT, MapSpawn(10, 10), tiles(), mapOf("runestone_table" to MapLandmark(20, 8, 1, 1)))
    var me = PlayerPublic("", "", 10, 10, hp = 24, maxHp = 24)
        private set
    val others = linkedMapOf(
        "npc:rookguard_guide" to PlayerPublic("npc:rookguard_guide", "Rookguard Guide", 12, 9, spriteId = "priest_01", kind = "ambient_npc"),
        "mob:training_slime" to PlayerPublic("mob:training_slime", "Training Slime", 14, 12, spriteId = "ralvenia_creature_rookguard_training_slime_001", kind = "training_mob", hp = 12, maxHp = 12),
        "p-mira" to PlayerPublic("p-mira", "Mira", 8, 12, spriteId = "player_citizen_female"),
    )
    val ground = linkedMapOf("ground-herb" to WorldItemPublic("ground-herb", "healing_herb", 11, 11))
    val pack = linkedMapOf(
        "herb-1" to ItemInfo("herb-1", "healing_herb", slot = "pack"),
        "lumen-1" to ItemInfo("lumen-1", "rune_lumen", slot = "pack"),
        "aegis-1" to ItemInfo("aegis-1", "rune_aegis", slot = "pack"),
        "sword-1" to ItemInfo("sword-1", "iron_sword", slot = "pack", equippableSlot = "hand"),
    )
    var gold = 120
        private set
    val properties = linkedMapOf("plot-1" to PropertyPublic("plot-1", PropertyStatus.UNOWNED, price = 100))
    val received = mutableListOf<String>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path?.substringBefore('?')) {
                "/health" -> if (healthy) MockResponse().setBody("""{"version":"standin-1","tick_ms":100}""")
                else MockResponse().setResponseCode(503).setBody("""{"error":"unavailable"}""")
                "/ws" -> MockResponse().withWebSocketUpgrade(Session())
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    /** The address the client is pointed at. */
    val url: String get() = server.url("/ws").toString().replaceFirst("http", "ws")

    /** Closes every open socket, as a server restart would. */
    fun dropConnections() = synchronized(this) {
        sockets.toList().forEach { it.close(1012, "server restart") }
        sockets.clear()
    }

    override fun close() {
        respawns.cancel()
        dropConnections()
        server.shutdown()
    }

    private inner class Session : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@GameServerStandIn) { sockets += webSocket }
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@GameServerStandIn) {
            received += text
            val json = ProtocolJson.parseToJsonElement(text).jsonObject
            when (json["type"]?.jsonPrimitive?.content) {
                "hello" -> hello(webSocket, ProtocolJson.decodeFromJsonElement(HelloMessage.serializer(), json))
                "move" -> move(webSocket, ProtocolJson.decodeFromJsonElement(MoveMessage.serializer(), json).direction)
                "chat" -> broadcast(ChatLineMessage("chat-${nextId++}", me.name, ProtocolJson.decodeFromJsonElement(SendChatMessage.serializer(), json).text, me.id))
                "talk_to_npc" -> talk(webSocket, ProtocolJson.decodeFromJsonElement(TalkToNpcMessage.serializer(), json).npcId)
                "attack_intent" -> attack(webSocket, ProtocolJson.decodeFromJsonElement(AttackIntentMessage.serializer(), json).targetId)
                "use_skill" -> skill(webSocket, ProtocolJson.decodeFromJsonElement(UseSkillMessage.serializer(), json))
                "equip_item" -> equip(webSocket, ProtocolJson.decodeFromJsonElement(EquipItemMessage.serializer(), json).itemId, true)
                "unequip_item" -> equip(webSocket, ProtocolJson.decodeFromJsonElement(UnequipItemMessage.serializer(), json).itemId, false)
                "drop_item" -> drop(webSocket, ProtocolJson.decodeFromJsonElement(DropItemMessage.serializer(), json).itemId)
                "buy_house" -> house(webSocket, "buy_house", ProtocolJson.decodeFromJsonElement(BuyHouseMessage.serializer(), json).propertyId, PropertyStatus.OWNED)
                "list_house" -> house(webSocket, "list_house", ProtocolJson.decodeFromJsonElement(ListHouseMessage.serializer(), json).propertyId, PropertyStatus.LISTED)
                "unlist_house" -> house(webSocket, "unlist_house", ProtocolJson.decodeFromJsonElement(UnlistHouseMessage.serializer(), json).propertyId, PropertyStatus.OWNED)
                "start_work_contract" -> send(webSocket, SkillResultMessage(StartWorkContractMessage().type, true, payload = buildJsonObject { put("effect", "Contract started.") }))
                else -> send(webSocket, SkillResultMessage(json["type"]?.jsonPrimitive?.content ?: "unknown", false, "unknown_message"))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
            synchronized(this@GameServerStandIn) { sockets -= webSocket }
        }
    }

    private fun hello(socket: WebSocket, hello: HelloMessage) {
        me = me.copy(id = hello.characterId, name = hello.name, spriteId = hello.spriteId)
        send(socket, WelcomeMessage(hello.characterId, hello.guestToken ?: "guest-${hello.characterId}"))
        send(socket, snapshot(withMap = true))
        send(socket, InventorySnapshotMessage(pack.values.toList()))
        send(socket, WalletSnapshotMessage(gold))
    }

    private fun move(socket: WebSocket, direction: Direction) {
        val (dx, dy) = when (direction) {
            Direction.NORTH -> 0 to -1
            Direction.SOUTH -> 0 to 1
            Direction.EAST -> 1 to 0
            Direction.WEST -> -1 to 0
            Direction.NORTHEAST -> 1 to -1
            Direction.NORTHWEST -> -1 to -1
            Direction.SOUTHEAST -> 1 to 1
            Direction.SOUTHWEST -> -1 to 1
        }
        val x = me.x + dx
        val y = me.y + dy
        val free = map.tileAt(x, y) !in setOf(TileCode.WALL, TileCode.WATER, TileCode.UNKNOWN) &&
            others.values.none { it.x == x && it.y == y && it.status == PlayerStatus.ALIVE }
        if (free) me = me.copy(x = x, y = y)
        send(socket, MoveResultMessage(free, me.x, me.y))
    }

    private fun talk(socket: WebSocket, npcId: String) {
        val name = others["npc:$npcId"]?.name ?: npcId
        send(socket, NpcDialogueMessage(npcId, "rookguard", "stranger", "$name nods: welcome to the stand-in world."))
    }

    private fun attack(socket: WebSocket, targetId: String) {
        val target = others[targetId]
        if (me.status != PlayerStatus.ALIVE || target == null || target.status != PlayerStatus.ALIVE || !beside(target.x, target.y)) {
            send(socket, CombatRejectedMessage("not_adjacent"))
            return
        }
        val hp = ((target.hp ?: 0) - 4).coerceAtLeast(0)
        others[targetId] = target.copy(hp = hp, status = if (hp == 0) PlayerStatus.DEAD else PlayerStatus.ALIVE)
        if (hp == 0) {
            val dropId = "drop-${nextId++}"
            ground[dropId] = WorldItemPublic(dropId, "training_slime_goo", target.x, target.y)
            // A slain creature comes back whole after a while.
            if (targetId.startsWith("mob:")) respawns.schedule(RESPAWN_MS) {
                synchronized(this@GameServerStandIn) {
                    others[targetId] = target.copy(hp = target.maxHp, status = PlayerStatus.ALIVE)
                    broadcast(snapshot())
                }
            }
        } else if (targetId.startsWith("mob:")) {
            // A creature that survives the hit strikes back.
            val left = ((me.hp ?: 0) - STRIKE_DAMAGE).coerceAtLeast(0)
            me = me.copy(hp = left, status = if (left == 0) PlayerStatus.DEAD else me.status)
            // A fallen player is brought back at full health after a while.
            if (left == 0) respawns.schedule(REVIVE_MS) {
                synchronized(this@GameServerStandIn) {
                    me = me.copy(hp = me.maxHp, status = PlayerStatus.ALIVE)
                    broadcast(snapshot())
                }
            }
        }
        broadcast(snapshot())
    }

    private fun skill(socket: WebSocket, message: UseSkillMessage) {
        val id = message.skillId
        when {
            id.startsWith("item:use:") -> {
                val item = pack.remove(id.removePrefix("item:use:"))
                send(socket, SkillResultMessage(id, item != null, if (item == null) "not_found" else null, buildJsonObject { put("effect", "Used ${item?.itemType?.replace('_', ' ')}.") }))
                send(socket, InventorySnapshotMessage(pack.values.toList()))
            }
            id == "item:pickup" -> {
                val item = ground[message.targetId]
                if (item != null && beside(item.x, item.y)) {
                    ground.remove(item.itemId)
                    pack[item.itemId] = ItemInfo(item.itemId, item.itemType, slot = "pack")
                    send(socket, InventorySnapshotMessage(pack.values.toList()))
                    broadcast(snapshot())
                } else {
                    send(socket, SkillResultMessage(id, false, "not_adjacent"))
                }
            }
            id == "wallet:inspect" -> send(socket, WalletSnapshotMessage(gold))
            id.startsWith("runestone:") -> {
                val guess = Element.entries.firstOrNull { it.name.equals(id.removePrefix("runestone:"), true) }
                val face = Element.entries[nextId++ % Element.entries.size]
                val whisper = when (guess) {
                    null -> "The stone hums."
                    face -> "The guess was right."
                    else -> "The guess was ${guess.name.lowercase()}."
                }
                send(socket, RunestoneResultMessage(message.targetId ?: "table", RunestoneCaster(me.id, me.name), face, whisper))
            }
            else -> send(socket, SkillResultMessage(id, true))
        }
    }

    private fun equip(socket: WebSocket, itemId: String, on: Boolean) {
        pack[itemId]?.let { pack[itemId] = it.copy(equippedSlot = if (on) it.equippableSlot else null) }
        send(socket, InventorySnapshotMessage(pack.values.toList()))
    }

    private fun drop(socket: WebSocket, itemId: String) {
        pack.remove(itemId)?.let { ground[it.itemId] = WorldItemPublic(it.itemId, it.itemType, me.x, me.y) }
        send(socket, InventorySnapshotMessage(pack.values.toList()))
        broadcast(snapshot())
    }

    private fun house(socket: WebSocket, action: String, propertyId: String, status: String) {
        val property = properties[propertyId]
        val price = property?.price ?: 0
        val ok = property != null && (action != "buy_house" || gold >= price)
        if (ok) {
            if (action == "buy_house") gold -= price
            properties[propertyId] = property!!.copy(status = status, ownerId = me.id)
        }
        send(socket, PropertyResultMessage(action, ok, propertyId, if (ok) null else "insufficient_gold"))
        if (ok) {
            send(socket, PropertyStateMessage(properties.getValue(propertyId)))
            send(socket, WalletSnapshotMessage(gold))
        }
    }

    private fun beside(x: Int, y: Int) = abs(x - me.x) <= 1 && abs(y - me.y) <= 1

    private fun snapshot(withMap: Boolean = false) = WorldSnapshotMessage(
        map = map.takeIf { withMap },
        me = me,
        others = others.values.toList(),
        items = ground.values.toList(),
        progress = PlayLoopProgress(objective = "Explore the stand-in world"),
    )

    private fun broadcast(message: ServerMessage) = sockets.forEach { send(it, message) }

    private fun send(socket: WebSocket, message: ServerMessage) {
        socket.send(WIRE.encodeToString(ServerMessage.serializer(), message))
    }

    private companion object {
        /** Server messages go out with their "type" as the class discriminator. */
        val WIRE = Json { encodeDefaults = true; explicitNulls = false }
        const val RESPAWN_MS = 2_000L
        const val REVIVE_MS = 5_000L
        /** What a creature's strike takes off the player, as the offline training slime's does. */
        const val STRIKE_DAMAGE = 3
        const val WIDTH = 30
        const val HEIGHT = 20

        fun tiles(): List<Int> = List(WIDTH * HEIGHT) { i ->
            val x = i % WIDTH
            val y = i / WIDTH
            when {
                x == 0 || y == 0 || x == WIDTH - 1 || y == HEIGHT - 1 -> TileCode.WALL.code
                x in 22..25 && y in 14..16 -> TileCode.WATER.code
                x in 4..7 && y == 5 -> TileCode.STONE.code
                else -> TileCode.GRASS.code
            }
        }
    }
}
