package com.ralvenia.client.chronicle

import com.ralvenia.client.ui.state.ChronicleEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The chronicle, newest first: an entry with the same action id (or id) replaces the older one. */
class ChronicleStore {
    private val _events = MutableStateFlow<List<ChronicleEvent>>(emptyList())
    val events: StateFlow<List<ChronicleEvent>> = _events

    fun upsert(entry: ChronicleEvent) {
        val key = entry.actionId ?: entry.id
        _events.update { events -> listOf(entry) + events.filterNot { (it.actionId ?: it.id) == key } }
    }
}
