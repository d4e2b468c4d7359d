package com.ralvenia.client.actions

/** The use_skill id of a contribution to a world event, as the server lists them. */
object WorldEventSkillIds {
    fun skillId(eventId: String, intentId: String): String = "event:$eventId:$intentId"
}
