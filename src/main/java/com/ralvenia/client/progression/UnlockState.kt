package com.ralvenia.client.progression

/** How far the HUD has unfolded: stage 1 after the first fight, 2 after the first pickup. */
data class UnlockState(val stage: Int = 0) {
    companion object {
        val DEFAULT = UnlockState()
    }
}
