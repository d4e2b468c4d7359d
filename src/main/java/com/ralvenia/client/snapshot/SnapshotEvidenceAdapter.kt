package com.ralvenia.client.snapshot

import com.ralvenia.client.explain.ExplainContext

/**
 * Converts SnapshotV0 data into SnapshotEvidence.
 * Pure, stateless, deterministic.
 */
object SnapshotEvidenceAdapter {
    /**
     * Builds SnapshotEvidence from two optional snapshots.
     * Returns empty evidence if both are null; handles partial data gracefully.
     * Does not compute inventory deltas; use build(playerId, prev, curr, items) instead.
     */
    fun build(
            prev: SnapshotV0?,
            curr: SnapshotV0?
    ): SnapshotEvidence {
        // Returning the shared EMPTY instance keeps both-null output identical across calls.
        if (prev == null && curr == null) {
            return SnapshotEvidence.EMPTY
        }

        // Sequence distance and a readable "prev → curr" label, only when both snapshots exist
        val sequenceDelta =
                if (prev != null && curr != null) {
                    // Positive when curr is later; a negative or zero value is passed through
                    // unchanged, not rejected.
                    curr.sequence - prev.sequence
                } else {
                    null
                }

        val sequenceTransition =
                if (prev != null && curr != null) {
                    "${prev.sequence} \u2192 ${curr.sequence}"
                } else {
                    null
                }

        // The trailing null leaves inventoryDelta unset; only the five-argument build fills it in
        // through copy.
        return SnapshotEvidence(
                prevSequence = prev?.sequence,
                currSequence = curr?.sequence,
                prevStateHash = prev?.stateHash,
                currStateHash = curr?.stateHash,
                sequenceDelta,
                sequenceTransition,
                null
        )
    }

    /**
     * Builds SnapshotEvidence from two optional snapshots + inventory item sets.
     * Computes an InventoryDelta if inventory data is provided.
     *
     * @param playerId The player ID whose inventory was captured
     * @param prev Previous snapshot (nullable)
     * @param curr Current snapshot (nullable)
     * @param prevInventoryItemIds Item IDs in previous snapshot (nullable)
     * @param currInventoryItemIds Item IDs in current snapshot (nullable)
     * @return SnapshotEvidence with optional InventoryDelta
     */
    fun build(
            playerId: String,
            prev: SnapshotV0?,
            curr: SnapshotV0?,
            prevInventoryItemIds: Set<String>?,
            currInventoryItemIds: Set<String>?
    ): SnapshotEvidence {
        // Snapshot fields and inventory data are independent, so a delta can be present even when
        // both snapshots are null and the base evidence is EMPTY.
        val baseEvidence = build(prev, curr)

        val inventoryDelta =
                computeInventoryDelta(
                        playerId,
                        prevInventoryItemIds,
                        currInventoryItemIds
                )

        return baseEvidence.copy(inventoryDelta = inventoryDelta)
    }

    /**
     * Computes an immutable inventory delta between two item sets.
     * Returns null if both sets are null.
     * Returns empty delta if both sets are identical (no observable change).
     */
    fun computeInventoryDelta(
            playerId: String,
            prevItems: Set<String>?,
            currItems: Set<String>?
    ): InventoryDelta? {
        // Null, not an empty delta, signals that no inventory data was captured at all; identical
        // sets still return a delta whose hasChanges is false.
        if (prevItems == null && currItems == null) {
            return null
        }

        // A null side counts as empty rather than unknown, so a missing previous set reports every
        // current item as added.
        val prevSet = prevItems ?: emptySet()
        val currSet = currItems ?: emptySet()

        // Set difference keeps only IDs absent from the other side, so an ID present in both is
        // neither removed nor added. Sorting makes the lists deterministic regardless of set
        // iteration order: prev {b, a, c} and curr {c, d} give removed [a, b] and added [d].
        val removed = (prevSet - currSet).sorted()
        val added = (currSet - prevSet).sorted()

        return InventoryDelta(playerId = playerId, removedItemIds = removed, addedItemIds = added)
    }

    /**
     * Builds SnapshotEvidence from an ExplainContext.
     * Convenience helper that delegates to build(prev, curr).
     * Does not compute inventory deltas; use fromContext(ctx, playerId, items) instead.
     */
    fun fromContext(ctx: ExplainContext): SnapshotEvidence {
        // Order matters: prevSnapshot is the earlier snapshot and ctx.snapshot the current one.
        return build(ctx.prevSnapshot, ctx.snapshot)
    }

    /**
     * Builds SnapshotEvidence from an ExplainContext with inventory item sets.
     * Convenience helper for computing inventory deltas.
     *
     * @param ctx ExplainContext to extract snapshots
     * @param playerId The player ID whose inventory was captured
     * @param prevInventoryItemIds Item IDs in previous snapshot (nullable)
     * @param currInventoryItemIds Item IDs in current snapshot (nullable)
     * @return SnapshotEvidence with optional InventoryDelta
     */
    fun fromContext(
            ctx: ExplainContext,
            playerId: String,
            prevInventoryItemIds: Set<String>?,
            currInventoryItemIds: Set<String>?
    ): SnapshotEvidence {
        return build(
                playerId,
                ctx.prevSnapshot,
                ctx.snapshot,
                prevInventoryItemIds,
                currInventoryItemIds
        )
    }
}
