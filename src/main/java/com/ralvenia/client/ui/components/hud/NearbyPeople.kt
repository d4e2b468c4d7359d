/*
 * Renders the roster of nearby players so the user can pick one to address in nearby chat.
 * NearbyRosterContent shows a placeholder when the list is empty; otherwise it shows an
 * instruction line and a lazily built list of rows. Each row shows the player's name and, when
 * there is one, their last message. Tapping a row passes that player's public data to the caller's
 * onReply callback.
 */
package com.ralvenia.client.ui.components.hud

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import androidx.compose.material3.Text

@Composable
fun ColumnScope.NearbyRosterContent(
    people: List<NearbyPerson>,
    onReply: (PlayerPublic) -> Unit,
) {
    // Returning early after the placeholder means neither the instruction text nor an empty
    // LazyColumn is composed.
    if (people.isEmpty()) {
        Text(text = "No other players in sight.", color = windowText)
        return
    }

    Text(text = "Choose a player to address in nearby chat.", color = windowText)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keying rows by actor id keeps each row tied to the same player when the list reorders.
        // Duplicate ids would make LazyColumn throw.
        items(people, key = { it.actor.id }) { person ->
            NearbyPersonRow(person, onReply)
        }
    }
}

@Composable
private fun NearbyPersonRow(
    person: NearbyPerson,
    onReply: (PlayerPublic) -> Unit,
) {
    val actor = person.actor
    // The test tag embeds the actor id so tests can find a specific player's row. The content
    // description exposes the name to accessibility services.
    WindowFrame(
        "list_row",
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .testTag("NearbyPlayer_${actor.id}")
            .semantics { contentDescription = actor.name }
            .clickable(role = Role.Button, onClick = { onReply(actor) }),
    ) {
        Column(
            Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                actor.name,
                color = windowGold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The second line appears only when a last message exists. Both lines are cut to one
            // line with an ellipsis, so long text cannot overflow the fixed 56dp row.
            person.lastMessage?.let { message ->
                Text(
                    message.message,
                    color = windowText,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
