/*
 * Holds the spell-rune HUD's view state as an immutable value: every change returns a copy, so
 * callers must keep the returned instance. Cooldowns are stored as absolute end times per entry,
 * except that all runestone slots share one key. Remaining times and fill fractions are computed
 * against a clock the caller passes in. In world, light, ward and runestone figures come from
 * server data; outside it they fall back to local preview timers.
 */
package com.ralvenia.client.game

import com.ralvenia.client.protocol.Element
import com.ralvenia.client.protocol.PlayerPublic
import com.ralvenia.client.protocol.PlayerStatus

data class SpellRuneHudState(
    val pinnedIds: List<String> = SpellRuneCatalog.DEFAULT_PINNED_IDS,
    val selectedGuess: Element? = null,
    val barExpanded: Boolean = true,
    val cooldownUntilMs: Map<String, Long> = emptyMap(),
    val previewLightUntilMs: Long = 0L,
    val previewWardUntilMs: Long = 0L,
    val previewFeedback: String? = null
) {
    /**
     * Every id the catalog treats as a runestone slot maps to the shared "runestone" key, so
     * starting a cooldown on one shows it on all of them.
     */
    fun cooldownKeyFor(entryId: String): String =
        if (SpellRuneCatalog.isRunestoneSlot(entryId)) "runestone" else entryId

    fun remainingCooldownMs(entryId: String, nowMs: Long): Long {
        // An entry with no recorded end time has no cooldown, and an end time already past clamps
        // to zero rather than going negative.
        val until = cooldownUntilMs[cooldownKeyFor(entryId)] ?: return 0L
        return (until - nowMs).coerceAtLeast(0L)
    }

    fun cooldownFraction(entryId: String, totalMs: Long, nowMs: Long): Float {
        // A zero or negative total yields 0 instead of dividing by it; otherwise, for example,
        // 1500 ms left of 3000 gives 0.5.
        if (totalMs <= 0L) return 0f
        return (remainingCooldownMs(entryId, nowMs).toFloat() / totalMs.toFloat())
            .coerceIn(0f, 1f)
    }

    fun isPinned(entryId: String): Boolean = entryId in pinnedIds

    fun togglePin(entryId: String, maxSlots: Int = SpellRuneCatalog.MAX_PINNED_SLOTS): SpellRuneHudState {
        // Ids the catalog rejects leave the state unchanged, and pinning an id that is already
        // pinned unpins it instead.
        if (!SpellRuneCatalog.isValidSlotId(entryId)) return this
        val pinned = if (entryId in pinnedIds) {
            pinnedIds.filterNot { it == entryId }
        } else {
            // Pinning beyond maxSlots drops the oldest pins.
            (pinnedIds + entryId).takeLast(maxSlots)
        }
        return copy(pinnedIds = pinned)
    }

    fun startCooldown(entryId: String, durationMs: Long, nowMs: Long): SpellRuneHudState {
        // A positive duration replaces any stored end time for the key, even one that ends later
        // than the new one.
        if (durationMs <= 0L) return this
        val key = cooldownKeyFor(entryId)
        return copy(cooldownUntilMs = cooldownUntilMs + (key to (nowMs + durationMs)))
    }

    /**
     * Pins, the guess and the bar state survive; only timers and feedback reset.
     */
    fun clearPreviewTimers(): SpellRuneHudState = copy(
        cooldownUntilMs = emptyMap(),
        previewLightUntilMs = 0L,
        previewWardUntilMs = 0L,
        previewFeedback = null
    )

    /**
     * True while any preview timer or cooldown end still lies after nowMs.
     */
    fun hasActiveTimers(nowMs: Long): Boolean =
        previewLightUntilMs > nowMs ||
            previewWardUntilMs > nowMs ||
            cooldownUntilMs.values.any { it > nowMs }

    /**
     * In world, only a living player's server value counts and anything else gives 0; the preview
     * value is used only outside the world.
     */
    fun effectiveLightUntilMs(player: PlayerPublic?, inWorld: Boolean): Long =
        if (inWorld) player?.takeIf { it.status == PlayerStatus.ALIVE }?.runeLightUntilMs ?: 0L
        else previewLightUntilMs

    fun effectiveWardUntilMs(player: PlayerPublic?, inWorld: Boolean): Long =
        if (inWorld) player?.takeIf { it.status == PlayerStatus.ALIVE }?.runeWardUntilMs ?: 0L
        else previewWardUntilMs

    fun effectiveRunestoneCooldownRemainingMs(
        serverCooldownUntilMs: Long,
        inWorld: Boolean,
        nowMs: Long
    ): Long =
        if (inWorld) {
            (serverCooldownUntilMs - nowMs).coerceAtLeast(0L)
        } else {
            // Outside the world the longer of the local and server runestone cooldowns wins; the
            // local one is read under whatever key cooldownKeyFor gives "runestone:any".
            maxOf(
                remainingCooldownMs("runestone:any", nowMs),
                (serverCooldownUntilMs - nowMs).coerceAtLeast(0L)
            )
        }

    fun effectiveRunestoneCooldownFraction(
        serverCooldownUntilMs: Long,
        inWorld: Boolean,
        nowMs: Long
    ): Float {
        val remaining = effectiveRunestoneCooldownRemainingMs(serverCooldownUntilMs, inWorld, nowMs)
        // Measured against the catalog's fixed 2000 ms span whatever the real cooldown length:
        // 500 ms left gives 0.25, and anything over 2000 clamps to 1.
        return (remaining.toFloat() / SpellRuneCatalog.RUNESTONE_COOLDOWN_MS).coerceIn(0f, 1f)
    }
}
