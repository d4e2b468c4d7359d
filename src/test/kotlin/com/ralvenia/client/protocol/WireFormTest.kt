/*
 * Checks the JSON wire form in both directions. Client messages are encoded with a single type
 * field first and snake_case fields, and a message object with no parameters carries only its
 * type. Server messages are decoded by their type field into typed classes.
 */
package com.ralvenia.client.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class WireFormTest {
    @Test
    fun clientMessagesCarryTheirTypeOnceAndServerMessagesAreReadByIt() {
        assertEquals("""{"type":"attack_intent","target_id":"mob:slime"}""", encodeClientMessage(AttackIntentMessage("mob:slime")))
        assertEquals("""{"type":"kill_self"}""", encodeClientMessage(KillSelfMessage))
        assertEquals("""{"type":"use_skill","skill_id":"wallet:inspect"}""", encodeClientMessage(UseSkillMessage("wallet:inspect")))

        // extra is not a field of the result, so decoding is expected to ignore unknown keys.
        val result = decodeServerMessage("""{"type":"runestone_result","table_id":"t1","caster":{"id":"p1","name":"Hero"},"face":"fire","whisper":"Warm.","extra":1}""")
        assertEquals(RunestoneResultMessage("t1", RunestoneCaster("p1", "Hero"), Element.FIRE, "Warm."), result)
        val skill = decodeServerMessage("""{"type":"skill_result","skill_id":"item:use:i1","success":true,"payload":{"effect":"ok"}}""") as SkillResultMessage
        assertEquals("ok", (skill.payload as JsonObject)["effect"]!!.jsonPrimitive.content)
    }

    @Test
    fun landmarksSkipMalformedEntriesAndTilesReadByCode() {
        // Landmarks that lack fields or are not objects are skipped without failing the map.
        // tileAt reads tiles by code. (5,0) lies outside the 2 by 1 map and reads as WALL, and a
        // code with no match becomes UNKNOWN.
        val map = ProtocolJson.decodeFromString(
            MapData.serializer(),
            """{"name":"rookguard","width":2,"height":1,"spawn":{"x":0,"y":0},"tiles":[2,7],
               "landmarks":{"yard":{"x":1,"y":0,"width":1,"height":1},"bad":{"x":1},"odd":3}}""",
        )
        assertEquals(setOf("yard"), map.landmarks.keys)
        assertEquals(TileCode.TUTORIAL_TEM, map.tileAt(1, 0))
        assertEquals(TileCode.WALL, map.tileAt(5, 0))
        assertEquals(TileCode.UNKNOWN, TileCode.fromCode(99))
    }
}
