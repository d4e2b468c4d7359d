/*
 * Builds the in-game status panel entirely from caller-supplied values, and keeps no state of its
 * own apart from remembered textures. Sections are stacked top to bottom, and each appears only
 * when its input is present or positive. The connection state chooses both the status dot colour
 * and its label. The PlayerPublic value feeds the identity strip, position, respect line and death
 * marker, while respectRankFor turns reputation into a rank name.
 */
package com.ralvenia.client.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralvenia.client.game.OutfitIdentity
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus
import com.ralvenia.client.ui.theme.ClassicPanel
import com.ralvenia.client.ui.theme.ClassicResourceBar
import com.ralvenia.client.ui.theme.ClassicShellColors
import com.ralvenia.client.ui.theme.ClassicStatusDot
import com.ralvenia.client.ui.theme.rememberUiTextures

/**
 * In-game heads-up display showing connection state and player info.
 */
@Composable
fun HUD(
    playerName: String?,
    me: PlayerPublic?,
    playerCount: Int,
    gold: Int? = null,
    propertyCount: Int = 0,
    propertyStatus: String? = null,
    workStatus: String? = null,
    npcStatus: String? = null,
    connectionState: ConnectionState,
    questProgress: Float? = null,
    modifier: Modifier = Modifier
) {
    // Only the Codex progress bar uses these textures.
    val textures = rememberUiTextures()
    // The 12dp outer padding is applied before widthIn, so it sits outside the 150–250dp bounds
    // that limit how wide long status strings can stretch the panel.
    ClassicPanel(
        modifier = modifier
            .padding(12.dp)
            .widthIn(min = 150.dp, max = 250.dp),
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Connection status
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only InWorld gets the good colour, and Connected and Authenticating share the
            // warning colour. Idle, Connecting, Disconnected and Error all fall to danger, so
            // Connecting shows a danger dot beside its "Connecting..." label.
            val statusColor = when (connectionState) {
                is ConnectionState.InWorld -> ClassicShellColors.good
                is ConnectionState.Connected, is ConnectionState.Authenticating -> ClassicShellColors.warning
                else -> ClassicShellColors.danger
            }

            ClassicStatusDot(color = statusColor, modifier = Modifier.size(11.dp))

            // This when has no else, so the compiler requires it to cover every ConnectionState
            // subtype. Connected and InWorld both read "Connected", and only the dot colour tells
            // them apart.
            val statusText = when (connectionState) {
                is ConnectionState.Idle -> "Idle"
                is ConnectionState.Connecting -> "Connecting..."
                is ConnectionState.Authenticating -> "Authenticating..."
                is ConnectionState.Connected -> "Connected"
                is ConnectionState.InWorld -> "Connected"
                is ConnectionState.Disconnected -> "Disconnected"
                is ConnectionState.Error -> "Error"
            }

            Text(
                text = statusText,
                color = ClassicShellColors.text,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Player name
        if (playerName != null) {
            Text(
                text = playerName,
                color = ClassicShellColors.text,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }

        // Identity label, hidden while it is the default "Adventurer" label
        me?.let {
            // Only the sprite id feeds the label, since the first two arguments are passed as
            // null. The result is then compared with the literal "Adventurer" to suppress the
            // default.
            val label = OutfitIdentity.identityLabel(null, null, it.spriteId)
            if (label != "Adventurer") {
                // The test tag lets UI tests locate this strip whenever a non-default label is
                // shown.
                Text(
                    text = label,
                    modifier = Modifier.testTag("HUD_IdentityStrip"),
                    color = ClassicShellColors.brass,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // Quest progression
        if (questProgress != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Codex",
                    color = ClassicShellColors.mutedText,
                    style = MaterialTheme.typography.labelSmall
                )
                // The fraction is scaled by 100 and truncated toward zero, so 0.456 shows "45%".
                // The value is not clamped, so 1.2 would read "120%".
                Text(
                    text = "${(questProgress * 100).toInt()}%",
                    color = ClassicShellColors.brass,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // The bar takes the same questProgress fraction as the percentage above and uses the
            // mp fill texture as its frame.
            ClassicResourceBar(
                label = "Codex",
                progress = questProgress,
                frame = textures.mpFill,
                track = textures.barTrack,
                slice = textures.barSlice,
                modifier = Modifier.fillMaxWidth(),
                height = 7.dp
            )
        }

        // Player stats
        me?.let {
            // Coordinates are shown exactly as the protocol object holds them.
            Text(
                text = "Pos: ${it.x}, ${it.y}",
                color = ClassicShellColors.mutedText,
                style = MaterialTheme.typography.bodySmall
            )
            // A null reputation is ranked as 0, which gives "Unproven", and the line then prints
            // "(0)" to match.
            val badge = respectRankFor(it.reputation)
            Text(
                text = "Respect: $badge (${it.reputation ?: 0})",
                color = ClassicShellColors.rune,
                style = MaterialTheme.typography.bodySmall
            )

            // The marker appears only for the DEAD status, and no text is shown for any other
            // status.
            if (it.status == PlayerStatus.DEAD) {
                Text(
                    text = "DEAD",
                    color = ClassicShellColors.danger,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        // Nearby players count
        if (playerCount > 0) {
            // A count of zero or less hides this line entirely.
            Text(
                text = "Nearby: $playerCount",
                color = ClassicShellColors.mutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Only null hides gold, so a balance of 0 still renders as "Gold: 0". The property count,
        // by contrast, is hidden at zero.
        if (gold != null) {
            Text(
                text = "Gold: $gold",
                color = ClassicShellColors.brass,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The count is shown only when positive, following the same rule as the nearby count.
        if (propertyCount > 0) {
            Text(
                text = "Properties seen: $propertyCount",
                color = ClassicShellColors.mutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // This status text and the two below are shown verbatim whenever they are non-null.
        if (propertyStatus != null) {
            Text(
                text = propertyStatus,
                color = ClassicShellColors.mutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }

        if (workStatus != null) {
            Text(
                text = workStatus,
                color = ClassicShellColors.mutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }

        if (npcStatus != null) {
            Text(
                text = npcStatus,
                color = ClassicShellColors.mutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

// Maps a reputation value (missing counts as 0) to a respect rank name.
private fun respectRankFor(reputation: Int?): String {
    // The ranges are contiguous, so every Int lands in exactly one branch: -5 and below gives
    // Frayed, -4 to 2 Unproven, 3 to 9 Known, 10 to 24 Trusted, and 25 or more reaches Honored
    // through else. For example, 9 gives Known and 10 gives Trusted.
    return when (reputation ?: 0) {
        in Int.MIN_VALUE..-5 -> "Frayed"
        in -4..2 -> "Unproven"
        in 3..9 -> "Known"
        in 10..24 -> "Trusted"
        else -> "Honored"
    }
}
