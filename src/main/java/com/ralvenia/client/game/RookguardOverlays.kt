/*
 * Two membership tests over asset ids: the shell set holds every roof overlay plus stone and
 * half-timber wall pieces.
 */
package com.ralvenia.client.game

fun isRookguardShellOverlay(assetId: String): Boolean = assetId in setOf(
  "roof_red_small_overlay",
  "roof_red_large_overlay",
  "roof_castle_overlay",
  "market_awning_overlay",
  "high_city_clay_roof_overlay",
  "high_city_half_timber_wall_n",
  "wall_stone_north",
  "wall_stone_south",
  "wall_stone_east",
  "wall_stone_west",
  "wall_stone_corner_ne",
  "wall_stone_corner_nw",
  "wall_stone_corner_se",
  "wall_stone_corner_sw",
)

/**
 * This roof-only subset is what apply hides unconditionally.
 */
fun isRookguardRoofOverlay(assetId: String): Boolean = assetId in setOf(
  "roof_red_small_overlay",
  "roof_red_large_overlay",
  "roof_castle_overlay",
  "market_awning_overlay",
  "high_city_clay_roof_overlay",
)
