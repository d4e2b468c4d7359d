package com.ralvenia.client.actions

/** Transport that only records the intents it is given. */
class NoopTransport : ActionTransport {
    private val _sent = mutableListOf<ActionIntent>()
    override suspend fun send(intent: ActionIntent) {
        _sent.add(intent)
    }
    /**
     * Returns a copy, so later sends or a clear do not change a list already read.
     */
    val sent: List<ActionIntent> get() = _sent.toList()
    val lastSent: ActionIntent? get() = _sent.lastOrNull()
    val sentCount: Int get() = _sent.size
    fun clear() = _sent.clear()
}
