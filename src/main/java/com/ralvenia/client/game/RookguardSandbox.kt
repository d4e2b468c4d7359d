/*
 * Runs an offline Rookguard tutorial entirely on the client. Fixed NPC and training-mob tables
 * seed a GameState through createInitialState. After that, reduce sends each GameEvent to a
 * private handler, which returns a new state built with copy and never changes the old one. Quest
 * progress is never edited in place: each handler reads the current PlayLoopProgress flags and
 * rebuilds the whole record through buildProgress. Mob respawns run apart from reduce, through
 * respawnMobs and a timer map that the caller keeps between calls. Chat history passes through
 * appendSystemMessage or handleChat, both of which keep only the newest 40 entries.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Direction
import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.MapData
import com.ralvenia.client.protocol.MapName
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.protocol.RookguardCodexAnchor
import com.ralvenia.client.protocol.RookguardCodexProfession
import com.ralvenia.client.protocol.RookguardQuestProgress
import com.ralvenia.client.protocol.RookguardQuestStep
import com.ralvenia.client.protocol.SovereignVocation
import com.ralvenia.client.protocol.TileCode
import com.ralvenia.client.ui.components.hotbar.Item
import com.ralvenia.client.ui.components.hotbar.ItemRarity
import kotlin.math.abs

/**
 * Holds no mutable state of its own: every change flows through the GameState passed in and
 * returned, apart from the deadSinceMs map that respawnMobs receives from its caller.
 */
object RookguardSandbox {
  /**
   * Counted from the first respawnMobs call that sees the mob DEAD, not from the moment it was
   * killed.
   */
  const val MOB_RESPAWN_MS = 10_000L
  /**
   * Used by createInitialState and the recall rune whenever the map is null or has no spawn point;
   * the tile is then nudged by nearestWalkableTile.
   */
  const val DEFAULT_SPAWN_X = 16
  const val DEFAULT_SPAWN_Y = 44
  /**
   * Fallback position used by handleRunestone when the map has no "runestone_table" landmark.
   */
  const val RUNESTONE_TABLE_X = 33
  const val RUNESTONE_TABLE_Y = 14

  /**
   * Coordinates are preferred tiles; ambientNpcActors moves each NPC to the nearest walkable tile
   * before placing it. npcById compares against npcId after removing a leading "npc:", so actor
   * ids of the form "npc:<npcId>" resolve back to these entries. Entries flagged isCompanion get
   * the kind "ambient_companion" instead of "ambient_npc".
   */
  val NPCS: List<RookguardNpcSpec> = listOf(
    RookguardNpcSpec(
      "rookguard_guide",
      "Rookguard Guide",
      "Town Guide · South Steps",
      "priest_01",
      18,
      42,
      true,
      "Welcome to Rookguard! Follow the golden marker: step onto the Road Rune, speak at Lantern Market, visit the Violet Rune, train against a slime in the Training Yard, take an oath in Oath Hall, and cross the Golden Gate.",
    ),
    RookguardNpcSpec(
      "rookguard_steward",
      "Oath Steward",
      "Codex Steward · Oath Hall",
      "noble_male_01",
      47,
      18,
      true,
      "Stand within Oath Hall to review the Codex vows and declare your starter path. Remember: outfits in the Wardrobe are purely cosmetic and grant no profession advantage.",
    ),
    RookguardNpcSpec(
      "yard_master",
      "Yard Master",
      "Combat Trainer · Training Yard",
      "guard_city_02",
      37,
      22,
      greeting = "The Training Yard lies right behind me. Stepping inside raises your Spells & Runes bar automatically. Cast Aegis Ward before engaging—it absorbs one incoming strike!",
    ),
    RookguardNpcSpec(
      "runestone_keeper",
      "Runestone Keeper",
      "Keeper · Bell Court",
      "mage_apprentice_02",
      34,
      15,
      greeting = "Stand within one tile of the Bell Court runestone table and pick an element guess. The stone decides the true outcome, and requires two seconds of rest between casts.",
    ),
    RookguardNpcSpec(
      "rune_chandler",
      "Rune Chandler",
      "Runesmith · Chandler Row",
      "mage_apprentice_female_01",
      26,
      19,
      greeting = "Lumen runes cast warm light for 60 seconds; Aegis runes weave a 15-second ward that absorbs a single hit. Keep an eye on the counts overlaid on your Rune buttons.",
    ),
    RookguardNpcSpec(
      "yard_wright",
      "Blacksmith",
      "Yard Wright · North Forge",
      "blacksmith_01",
      38,
      15,
      greeting = "Every blade bound for High City starts humble. Practice your timing on the slimes and rats in the Training Yard before marching east.",
    ),
    RookguardNpcSpec(
      "market_baker",
      "Stoop Baker",
      "Provisions · Lantern Market",
      "merchant_food_01",
      27,
      29,
      greeting = "Lantern Market is the heart of Rookguard. Open chat here to greet fellow newcomers, and pack healing herbs before sparring!",
    ),
    RookguardNpcSpec(
      "market_draper",
      "Wellmarket Draper",
      "Tailor · Wellmarket",
      "merchant_cloth_01",
      24,
      31,
      greeting = "Need a fresh tunic or dyed trim? Open the Wardrobe from your Character menu anytime—base presets sync to your account, while colors and addons stay saved on this device.",
    ),
    RookguardNpcSpec(
      "south_gate_guard",
      "Gate Guard",
      "City Watch · South Steps",
      "guard_city_01",
      15,
      42,
      greeting = "South Plaza is a safe sanctuary. If a training slime drops you low, step back or use a Vitalis rune to mend.",
    ),
    RookguardNpcSpec(
      "golden_gate_guard",
      "Gate Warden",
      "Warden · Golden Gate",
      "castle_guard_red_01",
      55,
      14,
      greeting = "Beyond the Golden Gate stretches Azura and High City. Finish your Rookguard training steps to unlock passage.",
    ),
    RookguardNpcSpec(
      "canal_fisher",
      "Canal Angler",
      "Fisher · Canal Landing",
      "sewer_worker_01",
      34,
      36,
      greeting = "Quiet waters along the canal today. Stand right by the landing once your onward route opens to cast a line.",
    ),
    RookguardNpcSpec(
      "wilds_scout",
      "Wilds Outfitter",
      "Scout · East Quarter",
      "rat_hunter_01",
      43,
      30,
      greeting = "Cellar rats and mossjaw whelps sometimes wander into the southern corner of the Training Yard. They drop extra runes if you clear them!",
    ),
    RookguardNpcSpec(
      "plaza_dog",
      "Market Hound",
      "Town Companion",
      "dog_01",
      26,
      31,
      greeting = "*The hound thumps its tail happily against the cobblestones.*",
      isCompanion = true,
    ),
    RookguardNpcSpec(
      "oven_cat",
      "Stoop Cat",
      "Town Companion",
      "cat_01",
      20,
      24,
      greeting = "*The cat blinks lazily from beside the warm bakery steps.*",
      isCompanion = true,
    ),
  )

  /**
   * Each mob's maxHp and attackDamage drive handleAttack, and its loot fields drive both the drop
   * and the pickup name. handlePickup finds the mob by the first lootItemType match, so each loot
   * type should belong to only one mob. A player hit always deals 4, so a 12 HP mob dies on the
   * third hit (12→8→4→0) and an 8 HP mob on the second.
   */
  val TRAINING_MOBS: List<RookguardMobSpec> = listOf(
    RookguardMobSpec(
      "mob:training_slime",
      "Training Slime",
      "ralvenia_creature_rookguard_training_slime_001",
      40,
      22,
      12,
      3,
      "training_slime_goo",
      "Training Slime Goo",
      ItemRarity.COMMON,
    ),
    RookguardMobSpec(
      "mob:training_slime_east",
      "Gelatinous Slime",
      "ralvenia_creature_rookguard_training_slime_001",
      42,
      21,
      12,
      3,
      "rune_lumen",
      "Lumen Rune",
      ItemRarity.UNCOMMON,
    ),
    RookguardMobSpec(
      "mob:training_rat",
      "Yard Rat",
      "rat_small_01",
      39,
      23,
      8,
      2,
      "healing_herb",
      "Healing Herb",
      ItemRarity.COMMON,
    ),
    RookguardMobSpec(
      "mob:training_whelp",
      "Mossjaw Whelp",
      "mossjaw_whelp_01",
      42,
      23,
      16,
      4,
      "rune_aegis",
      "Aegis Rune",
      ItemRarity.UNCOMMON,
    ),
  )

  /**
   * Takes the id with or without the "npc:" prefix, because removePrefix leaves bare ids
   * unchanged. Returns null for ids that are not in NPCS, and callers turn that into fallback text
   * or drop the actor.
   */
  fun npcById(npcId: String): RookguardNpcSpec? {
    val id = npcId.removePrefix("npc:")
    return NPCS.firstOrNull { it.npcId == id }
  }

  /**
   * Reports only what the terrain allows. Actors standing on a tile are not checked here;
   * handleMove tests occupancy on its own.
   */
  fun isWalkable(map: MapData?, x: Int, y: Int): Boolean {
    if (map == null) {
      // Without map data, everything inside a one-tile border is walkable.
      return x in 1 until 71 && y in 1 until 53
    }
    // The bounds test comes first so that tileAt only ever receives coordinates inside the map.
    if (x < 0 || y < 0 || x >= map.width || y >= map.height) return false
    // Only WALL, WATER and UNKNOWN block movement. Every other code is walkable, including the
    // tutorial rune tiles and GATE_TO_AZURA, which handleMove needs the player to step onto.
    return when (map.tileAt(x, y)) {
      TileCode.WALL, TileCode.WATER, TileCode.UNKNOWN -> false
      else -> true
    }
  }

  /**
   * Searches square rings of growing Chebyshev radius up to maxRadius and returns the first
   * walkable tile found. Each ring is scanned row by row from top to bottom, left to right within
   * a row, so ties go to the topmost and then leftmost tile. Example from (10,10): radius 1 checks
   * (9,9), (10,9), (11,9), (9,10), (11,10) and so on.
   */
  fun nearestWalkableTile(map: MapData?, x: Int, y: Int, maxRadius: Int = 4): Pair<Int, Int> {
    if (isWalkable(map, x, y)) return x to y
    for (radius in 1..maxRadius) {
      for (dy in -radius..radius) {
        for (dx in -radius..radius) {
          // Skips the ring's interior, which smaller radii already covered. Radius 2 therefore
          // visits 16 border cells of its 5×5 square.
          if (abs(dx) != radius && abs(dy) != radius) continue
          val tx = x + dx
          val ty = y + dy
          if (isWalkable(map, tx, ty)) return tx to ty
        }
      }
    }
    // If nothing within maxRadius is walkable, the input coordinates come back unchanged, whether
    // or not they are blocked.
    return x to y
  }

  /**
   * Builds one actor per NPC spec and skips any actorId already in existingActors, so a caller can
   * merge the result without replacing actors it already has. Each NPC's tile is chosen on its
   * own, without regard to where other actors stand.
   */
  fun ambientNpcActors(
    map: MapData?,
    existingActors: Map<String, PlayerPublic> = emptyMap(),
  ): Map<String, PlayerPublic> {
    val result = mutableMapOf<String, PlayerPublic>()
    for (spec in NPCS) {
      if (existingActors.containsKey(spec.actorId)) continue
      val (x, y) = nearestWalkableTile(map, spec.x, spec.y)
      result[spec.actorId] =
        PlayerPublic(
          id = spec.actorId,
          name = spec.name,
          x = x,
          y = y,
          status = PlayerStatus.ALIVE,
          spriteId = spec.spriteId,
          kind = if (spec.isCompanion) "ambient_companion" else "ambient_npc",
        )
    }
    return result
  }

  /**
   * Distance is Chebyshev (the larger of |dx| and |dy|), so diagonal neighbours count as 1. Only
   * ALIVE actors with an "npc:" id that npcById can resolve are considered, companions included.
   * Example: player at (20,40) and guide at (18,42) gives max(2,2) = 2, which is within the
   * default reach. Ties go to whichever actor comes first in the map's iteration order.
   */
  fun nearestNpcInReach(
    player: PlayerPublic?,
    actors: Map<String, PlayerPublic>,
    maxDist: Int = 2,
  ): RookguardNpcSpec? {
    val me = player ?: return null
    return actors.values
      .filter { it.id.startsWith("npc:") && it.status == PlayerStatus.ALIVE }
      .mapNotNull { actor ->
        val dist = maxOf(abs(actor.x - me.x), abs(actor.y - me.y))
        // Actors with an "npc:" prefix but no matching spec are dropped rather than returned.
        val spec = npcById(actor.id) ?: return@mapNotNull null
        if (dist <= maxDist) dist to spec else null
      }
      .minByOrNull { it.first }
      ?.second
  }

  /**
   * Only the guide's line changes with progress. It follows the first incomplete step in the order
   * buildProgress lists them. If that id is null, which happens when loop is null or every step is
   * done, the completion line is returned. Every other NPC always gives its fixed greeting, and
   * unknown ids get the generic farewell.
   */
  fun dialogueLineFor(npcId: String, loop: PlayLoopProgress?): String {
    val spec = npcById(npcId) ?: return "Safe travels through Rookguard."
    if (spec.npcId == "rookguard_guide") {
      val nextStepId = loop?.rookguardQuest?.steps?.firstOrNull { !it.complete }?.stepId
      return when (nextStepId) {
        "move" -> "Step northeast onto the glowing Road Rune (21, 37) to begin your Rookguard trial."
        "chat" -> "Well walked! Head up to Lantern Market (28, 30) and say hello in nearby chat."
        "tem" -> "Visit the Violet Rune (34, 25) beyond the market to attune your witness mark."
        "training" -> "Now enter the Training Yard (38–42, 20–24) and defeat a Training Slime. Watch your Spells & Runes bar slide in!"
        "profession" -> "Fine sparring! Enter Oath Hall (47, 18) and speak with the Oath Steward to declare your starter path."
        "gate" -> "Your trial is nearly complete—head east to the Golden Gate (56, 14) to finish Rookguard!"
        else -> "You have completed the Rookguard training trial! Keep sparring in the Training Yard, cast at Bell Court's runestone, or customize your outfit anytime."
      }
    }
    return spec.greeting
  }

  /**
   * Builds a fresh offline session. All quest flags start false, gold is set to 25, and the
   * runestone cooldown is reset to 0 so the first cast is allowed at once. Fields of baseState
   * that are not overwritten here are carried over unchanged.
   */
  fun createInitialState(
    playerId: String,
    playerName: String,
    spriteId: String,
    map: MapData?,
    baseState: GameState = GameState(),
  ): GameState {
    // The map's spawn point is used when present, otherwise the default; the tile is then moved to
    // walkable ground.
    val spawnX = map?.spawn?.x ?: DEFAULT_SPAWN_X
    val spawnY = map?.spawn?.y ?: DEFAULT_SPAWN_Y
    val (px, py) = nearestWalkableTile(map, spawnX, spawnY)
    // Starts at 24/24 HP. Other handlers also assume 24 when hp or maxHp is null.
    val me =
      PlayerPublic(
        id = playerId,
        name = playerName,
        x = px,
        y = py,
        status = PlayerStatus.ALIVE,
        spriteId = spriteId,
        hp = 24,
        maxHp = 24,
      )
    // NPCs go in first and mobs second, so a mob entry would replace an NPC sharing the same
    // actorId.
    val others = mutableMapOf<String, PlayerPublic>()
    others.putAll(ambientNpcActors(map))
    for (mob in TRAINING_MOBS) {
      val (mx, my) = nearestWalkableTile(map, mob.x, mob.y)
      others[mob.actorId] =
        PlayerPublic(
          id = mob.actorId,
          name = mob.name,
          x = mx,
          y = my,
          status = PlayerStatus.ALIVE,
          spriteId = mob.spriteId,
          hp = mob.maxHp,
          maxHp = mob.maxHp,
          kind = "training_mob",
        )
    }

    val inventory = starterInventory()
    val progress = buildProgress(
      move = false,
      chat = false,
      tem = false,
      training = false,
      profession = false,
      gate = false,
      vocation = null,
    )
    // The welcome chat entry is the only message in the history, so any chat already in baseState
    // is discarded.
    return baseState.copy(
      world =
        WorldState(
          currentMap = MapName.ROOKGUARD,
          me = me,
          otherPlayers = others,
          worldItems = emptyMap(),
          chatMessages =
            listOf(
              ChatEntry(
                id = "rookguard-welcome",
                from = "Rookguard Guide",
                message =
                  "Welcome to Rookguard training preview! Use the D-pad to explore, tap TALK for guidance, or head to the Training Yard (40, 22).",
                timestamp = System.currentTimeMillis(),
                speakerId = "npc:rookguard_guide",
                spokenOn = MapName.ROOKGUARD,
              ),
            ),
        ),
      inventory = inventory,
      progression = ProgressionState(loop = progress, lastEvent = "Entered Rookguard training area"),
      economy = baseState.economy.copy(gold = 25),
      ui =
        baseState.ui.copy(
          npcDialogue = null,
          statusMessage = null,
          runestoneCooldownUntilMs = 0L,
        ),
    )
  }

  /**
   * Returns the state unchanged when there is no local player, and for any event type not matched
   * below. Passing nowMs lets callers fix the time used for timestamps, cooldowns and drop ids.
   */
  fun reduce(state: GameState, event: GameEvent, map: MapData?, nowMs: Long = System.currentTimeMillis()): GameState {
    val me = state.world.me ?: return state
    return when (event) {
      is GameEvent.Move -> handleMove(state, me, event.direction, map, nowMs)
      is GameEvent.Attack -> handleAttack(state, me, event.targetId, nowMs)
      is GameEvent.TalkToNpc -> handleTalk(state, event.npcId)
      // Closing a dialogue only clears the panel; quest progress is untouched.
      GameEvent.DismissNpcDialogue ->
        state.copy(ui = state.ui.copy(npcDialogue = null))
      is GameEvent.SendChat -> handleChat(state, me, event.message, nowMs)
      GameEvent.ToggleChat ->
        state.copy(ui = state.ui.copy(chatOpen = !state.ui.chatOpen))
      is GameEvent.PickupItem -> handlePickup(state, me, event.itemId, nowMs)
      is GameEvent.UsePackItem -> handleUseItem(state, me, event.itemId, map, nowMs)
      is GameEvent.DeclareVocation -> handleVocation(state, event.vocation, nowMs)
      // A plain cast is a runestone roll with no element guess; the guessing variant passes its
      // element through the same handler.
      GameEvent.CastRunestone -> handleRunestone(state, me, null, map, nowMs)
      is GameEvent.CastRunestoneGuess -> handleRunestone(state, me, event.element, map, nowMs)
      GameEvent.DismissError ->
        state.copy(ui = state.ui.copy(errorMessage = null))
      else -> state
    }
  }

  /**
   * deadSinceMs is changed in place and must be the same map on every call, or respawn timers
   * restart. The first call that sees a mob DEAD records nowMs as its start. Example: first seen
   * dead at 1000, so the mob stays dead at 10999 and respawns at 11000 (11000 − 1000 is not below
   * 10000). The state instance is returned untouched when nothing respawns.
   */
  fun respawnMobs(state: GameState, deadSinceMs: MutableMap<String, Long>, map: MapData?, nowMs: Long): GameState {
    var nextOthers: MutableMap<String, PlayerPublic>? = null
    for (mob in TRAINING_MOBS) {
      val current = state.world.otherPlayers[mob.actorId]
      // Clears the timer for mobs that are alive or absent, so a later death starts a fresh
      // 10-second countdown.
      if (current == null || current.status != PlayerStatus.DEAD) {
        deadSinceMs.remove(mob.actorId)
        continue
      }
      val since = deadSinceMs.getOrPut(mob.actorId) { nowMs }
      if (nowMs - since < MOB_RESPAWN_MS) continue
      val (mx, my) = nearestWalkableTile(map, mob.x, mob.y)
      // The copy of otherPlayers is made only on the first respawn in this pass, and later
      // respawns in the same pass write into that same copy.
      val base = nextOthers ?: state.world.otherPlayers.toMutableMap().also { nextOthers = it }
      // Copying the current actor keeps its id, name, sprite and kind; only position, status and
      // HP are reset.
      base[mob.actorId] =
        current.copy(
          x = mx,
          y = my,
          status = PlayerStatus.ALIVE,
          hp = mob.maxHp,
          maxHp = mob.maxHp,
        )
      deadSinceMs.remove(mob.actorId)
    }
    val updated = nextOthers ?: return state
    return state.copy(world = state.world.copy(otherPlayers = updated))
  }

  /**
   * Moves one tile in any of eight directions. The move is refused when the player is dead, the
   * target tile is not walkable, or an ALIVE actor of any kind stands there. Dead mobs do not
   * block. After a move, the position-based quest steps are checked again and progress is rebuilt.
   */
  private fun handleMove(state: GameState, me: PlayerPublic, direction: Direction, map: MapData?, nowMs: Long): GameState {
    if (me.status == PlayerStatus.DEAD) return state
    val (dx, dy) = when (direction) {
      Direction.NORTH -> 0 to -1
      Direction.SOUTH -> 0 to 1
      Direction.EAST -> 1 to 0
      Direction.WEST -> -1 to 0
      Direction.NORTHWEST -> -1 to -1
      Direction.NORTHEAST -> 1 to -1
      Direction.SOUTHWEST -> -1 to 1
      Direction.SOUTHEAST -> 1 to 1
    }
    val x = me.x + dx
    val y = me.y + dy
    if (!isWalkable(map, x, y)) return state
    val occupied = state.world.otherPlayers.values.any { it.status == PlayerStatus.ALIVE && it.x == x && it.y == y }
    if (occupied) return state
    val nextMe = me.copy(x = x, y = y)
    val loop = state.progression.loop
    var lastEvent = state.progression.lastEvent
    var chat = state.world.chatMessages
    val tile = map?.tileAt(x, y)
    // Stays true once set. Otherwise it becomes true on a TUTORIAL_MOVE tile or within one tile of
    // (21,37); with a null map only the coordinate test applies. Example: (22,36) gives |1| and
    // |1|, so it counts.
    val atMove = loop?.move == true || tile == TileCode.TUTORIAL_MOVE || ((x - 21).let { abs(it) <= 1 } && (y - 37).let { abs(it) <= 1 })
    // Same rule as the move step, centred on (34,25) and the TUTORIAL_TEM tile.
    val atTem = loop?.tem == true || tile == TileCode.TUTORIAL_TEM || ((x - 34).let { abs(it) <= 1 } && (y - 25).let { abs(it) <= 1 })
    val chatDone = loop?.chat == true
    // The training and profession flags exist only inside the quest step list that buildProgress
    // writes, so they are read back from there by stepId.
    val trainingDone = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "training" }?.complete == true
    val professionDone = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "profession" }?.complete == true
    // The gate only counts once every earlier step is done.
    val gateReached = loop?.gate == true ||
      (atMove && atTem && chatDone && trainingDone && professionDone &&
        (tile == TileCode.GATE_TO_AZURA || (abs(x - 56) <= 1 && abs(y - 14) <= 1)))
    // System messages and lastEvent are produced only on the false-to-true transition, not on
    // every later step over the rune. If several steps complete in one move, lastEvent keeps the
    // last one.
    if (atMove && loop?.move != true) {
      lastEvent = "Step complete: Walked to the Road Rune!"
      chat = appendSystemMessage(chat, "Rookguard", lastEvent, nowMs)
    }
    if (atTem && loop?.tem != true) {
      lastEvent = "Step complete: Attuned at the Violet Rune!"
      chat = appendSystemMessage(chat, "Rookguard", lastEvent, nowMs)
    }
    if (gateReached && loop?.gate != true) {
      lastEvent = "Rookguard trial complete! Connect to a live server to enter High City."
      chat = appendSystemMessage(chat, "Rookguard", lastEvent, nowMs)
    }
    // The declared vocation is carried forward so that rebuilding progress does not erase the
    // oath.
    val vocation = loop?.rookguardQuest?.codexProfession?.vocation
    val nextLoop =
      buildProgress(
        move = atMove,
        chat = chatDone,
        tem = atTem,
        training = trainingDone,
        profession = professionDone,
        gate = gateReached,
        vocation = vocation,
      )
    // lastEvent keeps its previous value when this move completed no step.
    return state.copy(
      world = state.world.copy(me = nextMe, chatMessages = chat),
      progression = ProgressionState(loop = nextLoop, lastEvent = lastEvent),
    )
  }

  /**
   * The target must be an ALIVE actor with a "mob:" id within one tile, diagonals included, or the
   * state comes back unchanged. A hit deals a fixed 4. A killing hit drops loot and can complete
   * the training step. A hit that does not kill draws a counter-attack, which an active Aegis ward
   * cancels.
   */
  private fun handleAttack(state: GameState, me: PlayerPublic, targetId: String, nowMs: Long): GameState {
    if (me.status == PlayerStatus.DEAD) return state
    val target = state.world.otherPlayers[targetId] ?: return state
    if (!target.id.startsWith("mob:") || target.status != PlayerStatus.ALIVE) return state
    if (abs(target.x - me.x) > 1 || abs(target.y - me.y) > 1) return state

    val spec = TRAINING_MOBS.firstOrNull { it.actorId == target.id }
    val playerDamage = 4
    // Damage is taken off the mob's current hp. The spec's maxHp is used only when hp is null, and
    // 10 is used when the mob is not in the table either.
    val mobHp = target.hp ?: spec?.maxHp ?: 10
    val newHp = (mobHp - playerDamage).coerceAtLeast(0)
    val defeated = newHp == 0
    val others = state.world.otherPlayers.toMutableMap()
    others[target.id] =
      target.copy(
        status = if (defeated) PlayerStatus.DEAD else PlayerStatus.ALIVE,
        hp = newHp,
      )

    var nextMe = me
    var chat = state.world.chatMessages
    var worldItems = state.world.worldItems
    var loop = state.progression.loop
    var lastEvent = "Hit ${target.name} for $playerDamage damage."

    if (defeated) {
      lastEvent = "Defeated ${target.name}!"
      chat = appendSystemMessage(chat, "combat", "You defeated ${target.name} (+$playerDamage dmg). Loot dropped at (${target.x}, ${target.y}).", nowMs)
      // Only mobs found in TRAINING_MOBS drop loot.
      if (spec != null) {
        val drop =
          WorldItemState(
            itemId = "drop_${spec.lootItemType}_$nowMs",
            itemType = spec.lootItemType,
            x = target.x,
            y = target.y,
          )
        worldItems = worldItems + (drop.itemId to drop)
      }
      // The first kill completes training. Later kills skip the rebuild, so no repeated "Step
      // complete" message appears.
      val training = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "training" }?.complete == true
      if (!training) {
        val atMove = loop?.move == true
        val chatDone = loop?.chat == true
        val atTem = loop?.tem == true
        val professionDone = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "profession" }?.complete == true
        val gateReached = loop?.gate == true
        val vocation = loop?.rookguardQuest?.codexProfession?.vocation
        loop =
          buildProgress(
            move = atMove,
            chat = chatDone,
            tem = atTem,
            training = true,
            profession = professionDone,
            gate = gateReached,
            vocation = vocation,
          )
        // nowMs + 1 stamps this step message just after the combat message added above.
        chat = appendSystemMessage(chat, "Rookguard", "Step complete: Defeated a training creature! Head to Oath Hall (47, 18).", nowMs + 1)
      }
    } else {
      val counter = spec?.attackDamage ?: 2
      // The ward counts only while its expiry is in the future. It absorbs the whole counter and
      // is cleared, so one ward stops exactly one hit.
      if ((me.runeWardUntilMs ?: 0L) > nowMs) {
        nextMe = me.copy(runeWardUntilMs = null)
        lastEvent = "Hit ${target.name} ($newHp HP left) · Aegis Ward absorbed $counter dmg!"
        chat =
          appendSystemMessage(
            chat,
            "combat",
            "You struck ${target.name} for $playerDamage. Your Aegis Ward absorbed the counter-attack and shattered!",
            nowMs,
          )
      } else {
        // HP is floored at 1, so training counter-attacks never kill the player. Example: 3 HP
        // minus a 4-damage counter leaves 1.
        val nextHp = ((me.hp ?: 24) - counter).coerceAtLeast(1)
        nextMe = me.copy(hp = nextHp)
        lastEvent = "Hit ${target.name} ($newHp HP left) · Took $counter dmg."
        chat =
          appendSystemMessage(
            chat,
            "combat",
            "You struck ${target.name} for $playerDamage. ${target.name} hit back for $counter.",
            nowMs,
          )
      }
    }

    return state.copy(
      world =
        state.world.copy(
          me = nextMe,
          otherPlayers = others,
          worldItems = worldItems,
          chatMessages = chat,
        ),
      progression = ProgressionState(loop = loop, lastEvent = lastEvent),
    )
  }

  /**
   * Opens the dialogue panel for an id with or without the "npc:" prefix and does no distance
   * check. Unknown ids show the name "Rookguard" with the fallback line. The role is always
   * "training".
   */
  private fun handleTalk(state: GameState, npcId: String): GameState {
    val spec = npcById(npcId.removePrefix("npc:"))
    val line = dialogueLineFor(npcId.removePrefix("npc:"), state.progression.loop)
    return state.copy(
      ui =
        state.ui.copy(
          npcDialogue =
            NpcDialogueStatus(
              npcId = npcId.removePrefix("npc:"),
              name = spec?.title ?: "Rookguard",
              role = "training",
              line = line,
            ),
        ),
    )
  }

  /**
   * Ignores blank or whitespace-only messages. The first non-blank message completes the chat step
   * wherever the player is standing. The player's entry uses nowMs and the step message uses nowMs
   * + 1, so they get distinct ids and timestamps.
   */
  private fun handleChat(state: GameState, me: PlayerPublic, message: String, nowMs: Long): GameState {
    val text = message.trim()
    if (text.isEmpty()) return state
    val entry =
      ChatEntry(
        id = "chat-$nowMs",
        from = me.name,
        message = text,
        timestamp = nowMs,
        speakerId = me.id,
        spokenOn = MapName.ROOKGUARD,
      )
    // Trimmed to 40 here; appendSystemMessage trims again after adding the step message.
    var messages = (state.world.chatMessages + entry).takeLast(40)
    var loop = state.progression.loop
    var lastEvent = state.progression.lastEvent
    if (loop?.chat != true) {
      lastEvent = "Step complete: Spoke in Rookguard chat!"
      messages = appendSystemMessage(messages, "Rookguard", lastEvent, nowMs + 1)
      val atMove = loop?.move == true
      val atTem = loop?.tem == true
      val trainingDone = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "training" }?.complete == true
      val professionDone = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "profession" }?.complete == true
      val gateReached = loop?.gate == true
      val vocation = loop?.rookguardQuest?.codexProfession?.vocation
      loop =
        buildProgress(
          move = atMove,
          chat = true,
          tem = atTem,
          training = trainingDone,
          profession = professionDone,
          gate = gateReached,
          vocation = vocation,
        )
    }
    return state.copy(
      world = state.world.copy(chatMessages = messages),
      progression = ProgressionState(loop = loop, lastEvent = lastEvent),
    )
  }

  /**
   * Needs the drop within one tile. The name and rarity come from the mob whose loot type matches;
   * otherwise the name is built from the type, with underscores replaced by spaces and the first
   * letter capitalised ("old_key" → "Old key"), and rarity is COMMON. The drop's id becomes the
   * inventory key. The hotbar is rebuilt, and pickupNotice.sequence is incremented so that two
   * pickups of the same name still register as separate notices.
   */
  private fun handlePickup(state: GameState, me: PlayerPublic, itemId: String, nowMs: Long): GameState {
    val drop = state.world.worldItems[itemId] ?: return state
    if (abs(drop.x - me.x) > 1 || abs(drop.y - me.y) > 1) return state
    val mob = TRAINING_MOBS.firstOrNull { it.lootItemType == drop.itemType }
    val displayName = mob?.lootDisplayName ?: drop.itemType.replace('_', ' ').replaceFirstChar { c ->
      c.uppercase()
    }
    val rarity = mob?.lootRarity ?: ItemRarity.COMMON
    val newItem =
      ServerInventoryItem(
        itemId = drop.itemId,
        itemType = drop.itemType,
        slot = "pack",
        displayName = displayName,
        rarity = rarity,
      )
    val nextItems = state.inventory.items + (newItem.itemId to newItem)
    return state.copy(
      world =
        state.world.copy(
          worldItems = state.world.worldItems - itemId,
          chatMessages = appendSystemMessage(state.world.chatMessages, "loot", "Picked up $displayName.", nowMs),
        ),
      inventory = state.inventory.copy(items = nextItems, hotbarSlots = buildHotbar(nextItems)),
      ui =
        state.ui.copy(
          pickupNotice = PickupNotice(sequence = (state.ui.pickupNotice?.sequence ?: 0L) + 1, itemName = displayName),
        ),
    )
  }

  /**
   * Every successful use removes the item, including types with no branch below, which only
   * produce "Used …". Items in the "protected" slot are refused. When Ignis finds no target it
   * returns early without using up the rune.
   */
  private fun handleUseItem(state: GameState, me: PlayerPublic, itemId: String, map: MapData?, nowMs: Long): GameState {
    val item = state.inventory.items[itemId] ?: return state
    if (item.slot == "protected") return state
    var nextMe = me
    var others = state.world.otherPlayers
    var message = "Used ${item.displayName}."
    when (item.itemType) {
      "healing_herb", "rune_vitalis" -> {
        // Example: at 20/24, a herb (+6) caps at 24/24, and a Vitalis rune (+10) at 10/24 gives
        // 20/24.
        val heal = if (item.itemType == "rune_vitalis") 10 else 6
        val maxHp = me.maxHp ?: 24
        nextMe = me.copy(hp = ((me.hp ?: maxHp) + heal).coerceAtMost(maxHp))
        message = "Restored up to $heal HP (${nextMe.hp}/${maxHp})."
      }
      "rune_lumen" -> {
        // Using another Lumen rune resets the expiry to 60 s from now instead of adding to it.
        nextMe = me.copy(runeLightUntilMs = nowMs + SpellRuneCatalog.RUNE_LIGHT_DURATION_MS)
        message = "Lumen rune glows around you for 60s."
      }
      "rune_aegis" -> {
        // Using another Aegis rune resets the 15-second window. handleAttack clears the ward after
        // it absorbs one hit.
        nextMe = me.copy(runeWardUntilMs = nowMs + SpellRuneCatalog.RUNE_WARD_DURATION_MS)
        message = "Aegis ward active (15s · absorbs 1 hit)."
      }
      "rune_recall" -> {
        val (sx, sy) =
          nearestWalkableTile(map, map?.spawn?.x ?: DEFAULT_SPAWN_X, map?.spawn?.y ?: DEFAULT_SPAWN_Y)
        nextMe = me.copy(x = sx, y = sy)
        message = "Recalled to Rookguard South Steps sanctuary."
      }
      "rune_ignis" -> {
        // A null target turns into an early return that only sets a status message, so the
        // inventory and the world stay unchanged.
        val target = nearestReachableTrainingMob(me, others, 2)
          ?: return state.copy(ui = state.ui.copy(statusMessage = "No training mob within 2 tiles for Ignis."))
        val targetHp = target.hp ?: 10
        val dealt = 6
        val nextHp = (targetHp - dealt).coerceAtLeast(0)
        // Deals a fixed 6 with no loot drop and no quest change, unlike a melee kill. A mob
        // brought to 0 turns DEAD, and respawnMobs later restores it.
        others = others + (target.id to target.copy(status = if (nextHp == 0) PlayerStatus.DEAD else PlayerStatus.ALIVE, hp = nextHp))
        message = if (nextHp == 0) "Ignis incinerated ${target.name}!" else "Ignis scorched ${target.name} for $dealt dmg."
      }
    }
    val nextItems = state.inventory.items - itemId
    return state.copy(
      world = state.world.copy(me = nextMe, otherPlayers = others, chatMessages = appendSystemMessage(state.world.chatMessages, "rune", message, nowMs)),
      inventory = state.inventory.copy(items = nextItems, hotbarSlots = buildHotbar(nextItems)),
      ui = state.ui.copy(statusMessage = message),
    )
  }

  /**
   * Sets the profession step and stores the vocation without checking where the player stands.
   * Every other flag is kept. Declaring again replaces the stored vocation. The enum name is
   * lowercased, so a constant ABC becomes "abc", shown as "Abc".
   */
  private fun handleVocation(state: GameState, vocation: SovereignVocation, nowMs: Long): GameState {
    val loop = state.progression.loop
    val atMove = loop?.move == true
    val chatDone = loop?.chat == true
    val atTem = loop?.tem == true
    val trainingDone = loop?.rookguardQuest?.steps?.firstOrNull { it.stepId == "training" }?.complete == true
    val gateReached = loop?.gate == true
    val vocationName = vocation.name.lowercase()
    val nextLoop =
      buildProgress(
        move = atMove,
        chat = chatDone,
        tem = atTem,
        training = trainingDone,
        profession = true,
        gate = gateReached,
        vocation = vocationName,
      )
    val label = vocationName.replaceFirstChar { it.uppercase() }
    val info = "Preview oath recorded: $label (connect online to commit to your account)."
    return state.copy(
      world =
        state.world.copy(
          chatMessages = appendSystemMessage(state.world.chatMessages, "Rookguard", info, nowMs),
        ),
      progression = ProgressionState(loop = nextLoop, lastEvent = info),
    )
  }

  /**
   * The cooldown is checked before position, so a cast from too far away during cooldown gets the
   * cooldown message. The 2-second cooldown starts only when a roll actually happens. Only the
   * message part of the roll's result is used; it becomes the status message.
   */
  private fun handleRunestone(
    state: GameState,
    me: PlayerPublic,
    guess: Element?,
    map: MapData?,
    nowMs: Long,
  ): GameState {
    // A "runestone_table" landmark on the map takes priority over the fixed default position.
    val table = map?.landmarks?.get("runestone_table")
    val tableX = table?.x ?: RUNESTONE_TABLE_X
    val tableY = table?.y ?: RUNESTONE_TABLE_Y
    if (nowMs < state.ui.runestoneCooldownUntilMs) {
      return state.copy(ui = state.ui.copy(statusMessage = "Give the rune a moment (2s between casts)."))
    }
    if (abs(me.x - tableX) > 1 || abs(me.y - tableY) > 1) {
      return state.copy(
        ui = state.ui.copy(statusMessage = "Stand beside the runestone table in Bell Court ($tableX, $tableY)."),
      )
    }
    val message = simulateOfflineRunestoneRoll(guess, nowMs).second
    return state.copy(
      ui =
        state.ui.copy(
          statusMessage = message,
          runestoneCooldownUntilMs = nowMs + SpellRuneCatalog.RUNESTONE_COOLDOWN_MS,
        ),
    )
  }

  /**
   * Starts every session with the same 13 pack items under fixed "preview_" ids, so it always
   * begins identically. Marking the inventory loaded tells the rest of the state it is ready to
   * show.
   */
  private fun starterInventory(): InventoryState {
    val items = listOf(
      ServerInventoryItem("preview_lumen_1", "rune_lumen", slot = "pack", displayName = "Lumen Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_lumen_2", "rune_lumen", slot = "pack", displayName = "Lumen Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_lumen_3", "rune_lumen", slot = "pack", displayName = "Lumen Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_aegis_1", "rune_aegis", slot = "pack", displayName = "Aegis Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_aegis_2", "rune_aegis", slot = "pack", displayName = "Aegis Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_aegis_3", "rune_aegis", slot = "pack", displayName = "Aegis Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_vitalis_1", "rune_vitalis", slot = "pack", displayName = "Vitalis Rune", rarity = ItemRarity.COMMON),
      ServerInventoryItem("preview_vitalis_2", "rune_vitalis", slot = "pack", displayName = "Vitalis Rune", rarity = ItemRarity.COMMON),
      ServerInventoryItem("preview_ignis_1", "rune_ignis", slot = "pack", displayName = "Ignis Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_ignis_2", "rune_ignis", slot = "pack", displayName = "Ignis Rune", rarity = ItemRarity.UNCOMMON),
      ServerInventoryItem("preview_recall_1", "rune_recall", slot = "pack", displayName = "Recall Rune", rarity = ItemRarity.RARE),
      ServerInventoryItem("preview_herb_1", "healing_herb", slot = "pack", displayName = "Healing Herb", rarity = ItemRarity.COMMON),
      ServerInventoryItem("preview_herb_2", "healing_herb", slot = "pack", displayName = "Healing Herb", rarity = ItemRarity.COMMON),
    )
    // Keyed by itemId so that use and pickup can find and remove entries directly.
    val map = items.associateBy { it.itemId }
    return InventoryState(items = map, hotbarSlots = buildHotbar(map), hasCurrentSnapshot = true)
  }

  // Fills the hotbar from the left with the first usable item of each quick-use type.
  internal fun buildHotbar(items: Map<String, ServerInventoryItem>): List<Item?> {
    // There are six slots but only four types, so slots 4 and 5 always stay null. A missing type
    // leaves no gap: with no herbs, Lumen moves into slot 0. Which item of a type is picked
    // follows the map's iteration order.
    val slots = MutableList<Item?>(QUICK_ITEM_CAPACITY) { null }
    val keys = listOf("healing_herb", "rune_lumen", "rune_aegis", "rune_vitalis")
    var index = 0
    for (type in keys) {
      if (index >= slots.size) continue
      val match = items.values.firstOrNull { it.itemType == type && it.slot != "protected" } ?: continue
      slots[index] = Item(match.itemId, match.itemType, match.displayName, match.rarity, match.iconSpriteId)
      index++
    }
    return slots
  }

  /**
   * The step list order sets both the guide's dialogue and the nextStep label. Training and
   * profession appear only inside the steps, not as direct PlayLoopProgress arguments, which is
   * why handlers read them back by stepId. codexProfession is built only when a vocation exists,
   * filled with fixed preview anchor values.
   */
  private fun buildProgress(
    move: Boolean,
    chat: Boolean,
    tem: Boolean,
    training: Boolean,
    profession: Boolean,
    gate: Boolean,
    vocation: String?,
  ): PlayLoopProgress {
    val steps =
      listOf(
        RookguardQuestStep("move", "Step onto the Road Rune (21, 37)", move),
        RookguardQuestStep("chat", "Say hello in Lantern Market chat", chat),
        RookguardQuestStep("tem", "Attune at the Violet Rune (34, 25)", tem),
        RookguardQuestStep("training", "Defeat a creature in Training Yard (40, 22)", training),
        RookguardQuestStep("profession", "Declare a vow in Oath Hall (47, 18)", profession),
        RookguardQuestStep("gate", "Reach the Golden Gate (56, 14)", gate),
      )
    // ready needs every step except the gate, and complete also needs gate. Example: all five done
    // with gate false gives ready true and complete false.
    val ready = move && chat && tem && training && profession
    val complete = ready && gate
    // The first incomplete step's label becomes the hint; once all six are done, the completion
    // text is used instead.
    val nextStep = steps.firstOrNull { !it.complete }?.label ?: "Rookguard training complete!"
    val focus =
      vocation?.replaceFirstChar { it.uppercase() }
    return PlayLoopProgress(
      move,
      chat,
      tem,
      gate,
      complete,
      ready,
      nextStep,
      rookguardQuest =
        RookguardQuestProgress(
          questId = "rookguard_city_codex_path_v1",
          title = "The Gate Remembers",
          phase = if (complete) "complete" else "tutorial",
          steps = steps,
          codexProfession =
            vocation?.let { voc ->
              RookguardCodexProfession(
                voc,
                "codex_$voc",
                RookguardCodexAnchor(
                  activityId = "oath_hall",
                  completedByTxId = "preview",
                  activityType = "offline_training",
                  answer = "local_vow",
                  recordedAt = "preview",
                ),
                focus,
                "Preview vow sworn in Rookguard Oath Hall.",
                focus,
              )
            },
          completed = complete,
        ),
    )
  }

  /**
   * The entry id is "<from>-<nowMs>" and carries no fromPlayerId, unlike player chat. Callers pass
   * nowMs + 1 to keep a second message in the same handler apart. Example: 40 existing entries
   * plus this one drops the oldest, leaving 40.
   */
  private fun appendSystemMessage(existing: List<ChatEntry>, from: String, text: String, nowMs: Long): List<ChatEntry> {
    val entry =
      ChatEntry(
        id = "$from-$nowMs",
        from = from,
        message = text,
        timestamp = nowMs,
        spokenOn = MapName.ROOKGUARD,
      )
    return (existing + entry).takeLast(40)
  }
}
