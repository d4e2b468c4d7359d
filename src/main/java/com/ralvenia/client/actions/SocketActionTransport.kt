/*
 * Turns each ActionIntent into one client message and passes it to sendMessage. An attack needs a
 * target id, a drop or pickup needs an item id, and a contribution needs a contribution id. When
 * that id is null, nothing is sent. Pickups go as a use-skill message under PICKUP_SKILL_ID. The
 * Boolean that sendMessage returns is ignored.
 */
package com.ralvenia.client.actions

import com.ralvenia.client.protocol.AttackIntentMessage
import com.ralvenia.client.protocol.ClientMessage
import com.ralvenia.client.protocol.DropItemMessage
import com.ralvenia.client.protocol.UseSkillMessage

/** Hands intents to the game server as the protocol's client messages; one without its id is dropped. */
class SocketActionTransport(private val sendMessage: (ClientMessage) -> Boolean) : ActionTransport {
    override suspend fun send(intent: ActionIntent) {
        val message = when (intent) {
            is ActionIntent.Attack -> intent.targetId?.let(::AttackIntentMessage)
            is ActionIntent.DropHotbarSlot -> intent.itemId?.let(::DropItemMessage)
            is ActionIntent.PickupItem -> intent.itemId?.let { UseSkillMessage(PICKUP_SKILL_ID, it) }
            is ActionIntent.WorldEventContribution -> intent.contributionId?.let { UseSkillMessage(it) }
        } ?: return
        sendMessage(message)
    }

    companion object {
        const val PICKUP_SKILL_ID = "item:pickup"
    }
}
