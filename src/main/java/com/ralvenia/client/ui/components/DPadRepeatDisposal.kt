/*
 * Releases the repeat controller when its Compose effect is disposed.
 */
package com.ralvenia.client.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal class DPadRepeatDisposal(
  private val controller: HudPadRepeat,
) : DisposableEffectResult {
  override fun dispose() {
    controller.release()
  }
}
