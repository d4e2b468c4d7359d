/*
 * Binds the enabled flag, the close and select callbacks, a key and two mutable states into a
 * function of one Element, which passes them with the chosen element to handleRunestoneSelected.
 */
package com.ralvenia.client.ui.screens

import androidx.compose.runtime.MutableState

import com.ralvenia.client.protocol.Element

class RunestoneSelectAction(
    private val enabled: Boolean,
    private val onClose: () -> Any?,
    private val key: Long,
    private val onSelect: (Any?) -> Any?,
    private val stateA: MutableState<Any?>,
    private val stateB: MutableState<Any?>
) : (Element) -> Any? {
    override fun invoke(element: Element): Any? {
        return handleRunestoneSelected(enabled, onClose, key, onSelect, stateA, stateB, element)
    }
}
