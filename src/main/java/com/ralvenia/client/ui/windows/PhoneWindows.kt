/*
 * Compose windows for the game client's trade, wallet, guide, settings, loot, level-up and pickup
 * screens. Most wrap their body in WindowScaffold with a title and close callback, then hand the
 * inner frame to a helper function. LootPreview and LevelUpPreview build their own full-screen Box
 * overlay instead. The preview screens use placeholder providers and disabled action buttons, so
 * only closing has an effect.
 */
package com.ralvenia.client.ui.windows

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ralvenia.client.ui.components.window.ListRow
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.PixelTabs
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.WindowScaffold
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.theme.BitmapText
import kotlinx.coroutines.delay

/**
 * The remember keys chain the resets. Changing tab resets selected to 0, and changing tab or
 * selected resets quantity to 1. For example, Buy with row 2 and quantity 3, switched to Sell,
 * becomes row 0 with quantity 1.
 */
@Composable fun MerchantPreview(insets: PaddingValues,onClose:() -> Unit){var tab by remember{mutableIntStateOf(0)};var selected by remember(tab){mutableIntStateOf(0)};var quantity by remember(tab,selected){mutableIntStateOf(1)}
    // Tab 0 shows the buy list, and any other tab value shows the sell list.
    val items=if(tab==0) PlaceholderMerchantProvider.buy else PlaceholderMerchantProvider.sell
    WindowScaffold("Trade",onClose,insets){Text("EXAMPLE · Cloth merchant",color=windowGold);PixelTabs(listOf("Buy","Sell"),tab){tab=it};Text("EXAMPLE · Your coins 120",color=windowText)
        // The weighted column takes the leftover height and scrolls. Tapping a row stores its
        // index, which also resets quantity through the remember key.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()),verticalArrangement=Arrangement.spacedBy(8.dp)){items.forEachIndexed{index,item -> ListRow(item.first+"   "+item.second,{selected=index},selected=index==selected)}}
        // The frame receives the current list, selection and quantity, plus a callback that writes
        // a new quantity back into this state.
        WindowFrame("list_row",Modifier.fillMaxWidth().height(144.dp)){merchantPreviewFrame(items,selected,quantity){quantity=it}}
        // The label follows the tab and quantity, but the button is disabled and its click does
        // nothing.
        PixelButton(if(tab==0) "Buy ${quantity}" else "Sell ${quantity}",{},Modifier.fillMaxWidth(),enabled=false)}}
@Composable fun WalletWindow(content: WindowContentProvider,insets: PaddingValues,onClose:() -> Unit){WindowScaffold("Wallet",onClose,insets){WindowFrame("list_row_selected",Modifier.fillMaxWidth().height(160.dp)){walletFrameContent(content)}}}
/**
 * step is the first incomplete step. It is null when there is no quest, no steps, or every step is
 * complete, and guideQuestFrame receives that null.
 */
@Composable fun GuideWindow(content: WindowContentProvider,insets: PaddingValues,onClose:() -> Unit,onMap:() -> Unit,onWorldGuide:() -> Unit,onTalk:() -> Unit){val quest=content.quest;val steps=quest?.steps.orEmpty();val step=steps.firstOrNull{!it.complete}
    WindowScaffold("Guide",onClose,insets){WindowFrame("list_row_selected",Modifier.fillMaxWidth().height(180.dp)){guideQuestFrame(step,steps,quest,content,onMap)};PixelButton("Talk to guide",onTalk,Modifier.fillMaxWidth());PixelButton("World guide",onWorldGuide,Modifier.fillMaxWidth())}}
/**
 * The two buttons act as one toggle driven by the caller's wideCamera. Each sends a fixed value,
 * and both the visual selected flag and the semantics selected flag mirror wideCamera, so exactly
 * one button is marked.
 */
@Composable fun SettingsWindow(insets: PaddingValues,wideCamera:Boolean,onCameraChange:(Boolean) -> Unit,onClose:() -> Unit){WindowScaffold("Settings",onClose,insets){BitmapText("WORLD CAMERA",color=windowGold);Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.spacedBy(8.dp),verticalAlignment=Alignment.Top){PixelButton("Close",{onCameraChange(false)},Modifier.weight(1f).semantics{selected=!wideCamera},selected=!wideCamera,contentDescription="Close camera");PixelButton("Wide",{onCameraChange(true)},Modifier.weight(1f).semantics{selected=wideCamera},selected=wideCamera,contentDescription="Wide camera")};BrowserPortalLinks()}}
/**
 * The back press, the dimmed backdrop tap, and the X and Leave buttons all call the same onClose.
 */
@Composable fun LootPreview(insets: PaddingValues,onClose:() -> Unit){BackHandler(onBack=onClose);Box(Modifier.fillMaxSize().padding(insets).background(Color(0x99000000)).clickable(onClick=onClose),contentAlignment=Alignment.TopStart){WindowFrame("panel_frame",Modifier.align(Alignment.Center).fillMaxWidth().padding(horizontal=24.dp).height(440.dp).clickable(enabled=false) {}){
    // Loot rows and Take all are disabled, so nothing here changes state except closing.
    Column(verticalArrangement=Arrangement.spacedBy(8.dp)){Row(horizontalArrangement=Arrangement.spacedBy(8.dp),verticalAlignment=Alignment.CenterVertically){BitmapText("LOOT · EXAMPLE",Modifier.weight(1f),color=windowGold);PixelButton("X",onClose,Modifier.size(48.dp),contentDescription="Close loot")};Text("Training Slime · Defeated",color=windowText);PlaceholderLootProvider.items.forEach{ListRow(it+"  x1",{},enabled=false)};PixelButton("Take all",{},Modifier.fillMaxWidth(),enabled=false);PixelButton("Leave",onClose,Modifier.fillMaxWidth())}}}}
/**
 * LaunchedEffect keyed on Unit starts its timer once when the banner enters composition. Unlike
 * LootPreview, there is no BackHandler, so the timer or a tap closes it.
 */
@Composable fun LevelUpPreview(insets: PaddingValues, onClose:() -> Unit) {
    // Dismiss on its own after three seconds
    LaunchedEffect(Unit) { delay(3000); onClose() }
    Box(Modifier.fillMaxSize().padding(insets), contentAlignment = Alignment.TopCenter) {
        // The test tag lets UI tests find the banner, and tapping the frame closes it before the
        // timer ends.
        WindowFrame("panel_frame", Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(140.dp)
            .testTag("LevelUpPreview")
            .clickable(onClick = onClose)) {
            levelUpPreviewContent()
        }
    }
}
/**
 * Shows only the passed item name. The Close button and the scaffold's own close both call
 * onClose.
 */
@Composable fun PickupWindow(itemName: String, insets: PaddingValues, onClose:() -> Unit) {
    WindowScaffold("Loot", onClose, insets) {
        Text("Picked up", color = windowGold)
        WindowFrame("list_row", Modifier.fillMaxWidth().height(64.dp)) {
            pickupItemRow(itemName)
        }
        PixelButton("Close", onClose, Modifier.fillMaxWidth())
    }
}
