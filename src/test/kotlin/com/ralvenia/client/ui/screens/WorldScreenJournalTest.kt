/*
 * Covers the world screen's action buttons, the codex quest fraction, the diagnostics issue report
 * and copying to the clipboard. ActionButtons takes a long positional list of flags, values and
 * callbacks. The test turns some groups off and checks both which callbacks fire and which labels
 * disappear. The report test builds a GameState by hand. The copy test reads results back from
 * Robolectric's clipboard service and ShadowToast.
 */
package com.ralvenia.client.ui.screens

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ralvenia.client.BuildConfig
import com.ralvenia.client.actions.WitnessMothAction
import com.ralvenia.client.game.DebugLogEntry
import com.ralvenia.client.game.GameState
import com.ralvenia.client.game.HealthCheckState
import com.ralvenia.client.game.UiState
import com.ralvenia.client.network.ConnectionState
import com.ralvenia.client.protocol.PlayLoopProgress
import com.ralvenia.client.protocol.RookguardQuestProgress
import com.ralvenia.client.protocol.RookguardQuestStep
import com.ralvenia.client.ui.components.ActionButtons
import com.ralvenia.client.ui.diagnostics.DiagnosticsFormatter
import com.ralvenia.client.ui.theme.ClassicButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import phone.Phone

@RunWith(RobolectricTestRunner::class)
class WorldScreenJournalTest {
    @Test
    fun actionButtonsSendTheirGroupsCallbacksAndHideTheGroupsThatAreOff() {
        val sent = mutableListOf<String>()
        val phone = Phone.compose {
            // The vertical scroll keeps buttons below the screen's height reachable by taps.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Every argument is positional, so this order must track ActionButtons' parameters
                // exactly. Each callback tags sent so the assertion can tell which one fired.
                ActionButtons(
                    { sent += "chat" }, { sent += "chronicle" },
                    listOf(WitnessMothAction.DAMAGED_LEDGER), { sent += "bloom $it" },
                    false, listOf("route:survey:forgehold"), { sent += "route $it" },
                    true, false, true,
                    { sent += "talk $it" }, { sent += "vow $it" }, { sent += "wallet" }, {}, {},
                    { sent += "buy $it" }, { id, price -> sent += "list $id $price" }, { sent += "unlist $it" },
                    false, "slime", { sent += "attack $it" },
                    false, "node-1", null, null, false, false, 0, null, null, 0, {}, {}, {},
                    false, false, { sent += "furniture $it" },
                )
            }
        }
        phone.tap("Chronicle").tap("Ledger").tap("Guide").tap("Wallet")
        // The property id and price are typed first. "List house" passes both as typed, and "Buy
        // house" reuses the same id.
        phone.type("ActionButtons_PropertyId", "plot-1").type("ActionButtons_Price", "250").tap("List house").tap("Buy house")
        // The Guide button calls the talk callback with "rookguard_guide".
        assertEquals(
            listOf("chronicle", "bloom ${WitnessMothAction.DAMAGED_LEDGER.skillId}", "talk rookguard_guide", "wallet", "list plot-1 250", "buy plot-1"),
            sent,
        )
        // These labels must be absent. The route list is passed in, yet its "survey forgehold"
        // label must still not show.
        listOf("survey forgehold", "Warden", "Attack", "Gather", "Take").forEach { assertFalse(it, phone.shows(it)) }
    }

    @Test
    fun codexQuestProgressCountsCompletedSteps() {
        // Four steps with only the first complete.
        val quest = RookguardQuestProgress("q", "Quest", steps = listOf(RookguardQuestStep("move", "Move", true), RookguardQuestStep("chat", "Chat"), RookguardQuestStep("tem", "Tem"), RookguardQuestStep("gate", "Gate")))
        // One of four steps gives 0.25.
        assertEquals(0.25f, codexQuestProgress(PlayLoopProgress(rookguardQuest = quest))!!, 0.001f)
        assertEquals(1f, codexQuestProgress(PlayLoopProgress(rookguardQuest = quest, complete = true))!!, 0f)
        // The loop's complete flag and the quest's own completed flag each force the fraction to
        // 1.
        assertEquals(1f, codexQuestProgress(PlayLoopProgress(rookguardQuest = quest.copy(completed = true)))!!, 0f)
        // Returns null when there is no quest or no progress at all, rather than 0.
        assertNull(codexQuestProgress(PlayLoopProgress()))
        assertNull(codexQuestProgress(null))
    }

    @Test
    fun theIssueReportNamesBuildConnectionHealthAndRecentLog() {
        val report = DiagnosticsFormatter.formatIssueReport(
            GameState(
                connection = ConnectionState.Disconnected("socket closed"),
                ui = UiState(
                    healthCheck = HealthCheckState.Unreachable("timeout", 5L),
                    debugLog = (1..12).map { DebugLogEntry(it.toLong(), "in", "move_result", "entry $it") },
                ),
            ),
        )
        assertTrue(report, report.contains(BuildConfig.VERSION_NAME))
        assertTrue(report, report.lines().any { it.startsWith("Connection: ") && it.contains("socket closed") })
        assertTrue(report, report.lines().any { it.startsWith("Health: ") && it.contains("timeout") })
        // The newest entry must appear in the report.
        assertTrue(report, report.contains("entry 12") && !report.contains("entry 2 "))
    }

    @Test
    fun copyingPutsTheTextOnTheClipboardAndToastsTheConfirmation() {
        val phone = Phone.compose {
            val context = LocalContext.current
            // Passes the context, the clip label, the text to copy and the toast message.
            ClassicButton("Copy", { copyTextToClipboard(context, "Report", "the report", "Report copied") })
        }
        phone.tap("Copy")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("the report", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Report copied", ShadowToast.getTextOfLatestToast())
    }
}
