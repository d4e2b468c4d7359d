/*
 * Hides roof overlays and opens shop doors around the player. apply first hides every roof
 * overlay, then looks for a shop the player stands inside. If it finds one, it swaps that shop's
 * south doors to open doors. With no player position or no matching shop, only the roof pass
 * applies. Placements are replaced through copy and keep their order.
 */
package com.ralvenia.client.game

object RookguardBuildingVisibility {
  fun apply(
    placements: List<RegistryPlacement>,
    playerX: Int?,
    playerY: Int?,
  ): List<RegistryPlacement> {
    // Roof overlays are always hidden.
    val withVisibleShells = placements.map { placement ->
      if (isRookguardRoofOverlay(placement.assetId)) {
        placement.copy(visibility = "hidden")
      } else {
        placement
      }
    }
    // Without both coordinates no shop test is possible, so only roofs change.
    if (playerX == null || playerY == null) return withVisibleShells
    // firstOrNull takes the first listed shop whose inside test passes, so if frames overlapped,
    // earlier entries would win.
    val shop = shops.firstOrNull { it.inside(playerX, playerY) } ?: return withVisibleShells
    return withVisibleShells.map { placement ->
      if (
        placement.id.startsWith("rookguard-city:") &&
        shop.contains(placement.x, placement.y) &&
        placement.assetId in setOf("door_wood_closed_south", "door_wood_open_south")
      ) {
        // Doors of the shop the player is in are shown open; they are hidden
        // while the player stands north of the door row.
        if (playerY < shop.doorY) {
          placement.copy(assetId = "door_wood_open_south", visibility = "hidden")
        } else {
          placement.copy(assetId = "door_wood_open_south")
        }
      } else {
        placement
      }
    }
  }

  data class Shop(
    val prefix: String,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val doorX: Int,
    val doorY: Int,
  ) {
    /**
     * Half-open ranges: wellmarket covers x 22..25 and y 27..29.
     */
    fun contains(px: Int, py: Int): Boolean = px in x until x + width && py in y until y + height

    // The door tile, or any tile of the frame except its outer ring.
    fun inside(px: Int, py: Int): Boolean =
      (px == doorX && py == doorY) ||
        (px in x + 1 until x + width - 1 && py in y + 1 until y + height - 1)
  }

  /**
   * Each door sits on its frame's bottom row, at doorY = y + height - 1, for example wellmarket 27
   * + 3 - 1 = 29.
   */
  internal val shops = listOf(
    Shop("rookguard-wellmarket", 22, 27, 4, 3, 23, 29),
    Shop("rookguard-rune-chandler", 25, 15, 4, 3, 26, 17),
    Shop("rookguard-amber-hall", 31, 19, 4, 4, 32, 22),
    Shop("rookguard-keep-stores", 41, 11, 4, 5, 42, 15),
    Shop("rookguard-eastgate-packer", 54, 17, 3, 4, 55, 20),
    Shop("rookguard-stoop-oven", 19, 20, 3, 4, 20, 23),
    Shop("rookguard-yard-wright", 36, 11, 5, 3, 38, 13),
    Shop("rookguard-seventeen-kiosk", 46, 24, 3, 3, 47, 26),
    Shop("rookguard-lowstreet-house", 23, 42, 4, 3, 24, 44),
    Shop("rookguard-southwell-rest", 24, 38, 4, 3, 25, 40),
    Shop("rookguard-packer-shed", 35, 30, 3, 3, 36, 32),
    Shop("rookguard-wilds-outfitter", 42, 26, 4, 4, 43, 29),
  )
}
