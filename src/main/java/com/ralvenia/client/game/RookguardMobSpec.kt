/*
 * Holds a mob's tile position, hit points, attack damage and its single loot item.
 */
package com.ralvenia.client.game

import com.ralvenia.client.ui.components.hotbar.ItemRarity

data class RookguardMobSpec(
  val actorId: String,
  val name: String,
  val spriteId: String,
  val x: Int,
  val y: Int,
  val maxHp: Int,
  val attackDamage: Int,
  val lootItemType: String,
  val lootDisplayName: String,
  val lootRarity: ItemRarity,
)
