/*
 * The frame bodies PhoneWindows hands to each WindowFrame. Merchant, guide and pickup build their
 * body classes and run them in the frame's BoxScope; wallet and level-up draw their own column.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralvenia.client.protocol.RookguardQuestProgress
import com.ralvenia.client.protocol.RookguardQuestStep
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.theme.BitmapText

/**
 * The caller keeps selected and quantity; the body's stepper writes go to onQuantityChange, and the
 * caller's recomposition brings the new quantity back in.
 */
@Composable
internal fun BoxScope.merchantPreviewFrame(items: List<Pair<String, Int>>, selected: Int, quantity: Int, onQuantityChange: (Int) -> Unit) {
    MerchantPreviewContent(items, ForwardingIntState(selected) {}, ForwardingIntState(quantity, onQuantityChange))(this)
}

/** Gold from the economy state (a dash until the server sends it), properties owned and the work contract. */
@Composable
internal fun BoxScope.walletFrameContent(content: WindowContentProvider) {
    val economy = content.state.economy
    Column(Modifier.align(Alignment.CenterStart), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        BitmapText("GOLD", color = windowGold)
        Text(text = "Gold: ${content.gold ?: "—"}", color = windowText)
        Text(text = "Properties: ${economy.properties.size}", color = windowText)
        // No contract shows nothing rather than an empty line.
        economy.work?.let { Text(text = "Work: ${it.contractType.replace('_', ' ')} · ${it.ticks} ticks", color = windowText) }
    }
}

@Composable
internal fun BoxScope.guideQuestFrame(current: RookguardQuestStep?, steps: List<RookguardQuestStep>, quest: RookguardQuestProgress?, content: WindowContentProvider, onMap: () -> Unit) {
    GuideWindowFrameContent(current, steps, quest, content, onMap)(this)
}

/** Placeholder banner text; the client tracks no levels yet. */
@Composable
internal fun BoxScope.levelUpPreviewContent() {
    Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        BitmapText("LEVEL UP", color = windowGold)
        Text(text = "EXAMPLE · You feel stronger", color = windowText)
    }
}

@Composable
internal fun BoxScope.pickupItemRow(itemName: String) {
    PickupWindowTitle(itemName)(this)
}

/** Reads give the value passed in; writes go to onChange, which owns the real state. */
private class ForwardingIntState(private val current: Int, private val onChange: (Int) -> Unit) : MutableIntState {
    override var intValue: Int
        get() = current
        set(value) = onChange(value)
    override fun component1(): Int = current
    override fun component2(): (Int) -> Unit = onChange
}
