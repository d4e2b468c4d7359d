/*
 * Holds an NPC's identity, tile position and greeting.
 */
package com.ralvenia.client.game

data class RookguardNpcSpec(
  val npcId: String,
  val name: String,
  val title: String,
  val spriteId: String,
  val x: Int,
  val y: Int,
  val serverBacked: Boolean = false,
  val greeting: String,
  val isCompanion: Boolean = false,
) {
  /**
   * Recomputed on each read, for example npcId smith gives npc:smith.
   */
  val actorId: String get() = "npc:$npcId"
}
