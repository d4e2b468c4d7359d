/*
 * Renders the merchant preview body: the selected item's name, a total price and a
 * minus/value/plus stepper. The selection and the quantity live in MutableIntState objects passed
 * in and shared with the caller. The buttons write the quantity, and the label and the total
 * recompose from it.
 */
package com.ralvenia.client.ui.windows

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralvenia.client.ui.components.window.PixelButton
import com.ralvenia.client.ui.components.window.WindowFrame
import com.ralvenia.client.ui.components.window.windowGold
import com.ralvenia.client.ui.components.window.windowText
import com.ralvenia.client.ui.theme.BitmapText

/** Body of the merchant preview: selected item, total price and a quantity stepper. */
internal class MerchantPreviewContent(
    private val items: List<Pair<String, Int>>,
    private val selectedState: MutableIntState,
    private val quantityState: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: BoxScope,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // selectedState must index into items; a value outside 0 until items.size makes get
            // throw.
            BitmapText(items.get(selectedState.intValue).first, color = windowGold)
            // The total is the unit price times the quantity, appended as an Int. For example, a
            // price of 15 with quantity 3 shows "Total 45".
            Text(text = "EXAMPLE · Total " + items.get(selectedState.intValue).second * quantityState.intValue, color = windowText)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Quantity stays within 1..99
                PixelButton("-", { quantityState.intValue = (quantityState.intValue - 1).coerceAtLeast(1) }, Modifier.size(48.dp))
                // The label reads the same quantityState the buttons write, so each press shows at
                // once.
                WindowFrame("stepper_value", Modifier.size(48.dp)) { MerchantQuantityLabel(quantityState)(this) }
                // The clamp holds the top end, so pressing plus at 99 leaves it at 99.
                PixelButton("+", { quantityState.intValue = (quantityState.intValue + 1).coerceAtMost(99) }, Modifier.size(48.dp))
            }
        }
    }
}
