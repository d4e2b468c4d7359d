/*
 * Skill ids for placing furniture in four directions or for taking it, plus a check that
 * recognises them.
 */
package com.ralvenia.client.game

object CottageFurnitureSkills {
    const val PLACE_NORTH = "furniture:place:north"
    const val PLACE_SOUTH = "furniture:place:south"
    const val PLACE_EAST = "furniture:place:east"
    const val PLACE_WEST = "furniture:place:west"
    const val TAKE = "furniture:take"
    val PLACE_DIRS = listOf(PLACE_NORTH, PLACE_SOUTH, PLACE_EAST, PLACE_WEST)

    /**
     * Accepts any id with the place prefix, not only the four listed in PLACE_DIRS.
     */
    fun isSkill(skillId: String): Boolean =
        skillId == TAKE || skillId.startsWith("furniture:place:")
}
