/*
 * Lists the witness moth bloom actions, each pairing an intent id with a short label and a tag
 * suffix.
 */
package com.ralvenia.client.actions

enum class WitnessMothAction(val intentId: String, val label: String, val tagSuffix: String) {
    TESTIMONY_SHARD("evidence:testimony_shard", "Shard", "Shard"),
    DAMAGED_LEDGER("evidence:damaged_ledger", "Ledger", "Ledger"),
    MOTH_RESIDUE("evidence:moth_residue", "Residue", "Residue"),
    VERIFY_TESTIMONY("verify_testimony", "Read", "Verify"),
    CRAFT_LANTERN_FRAME("craft_lantern_frame", "Frame", "Frame"),
    DEFEND_SCRIBES("defend_scribes", "Guard", "Guard");

    /**
     * This is computed on each access from the bloom event id and intentId, and witnessMothActions
     * compares it with the loop's available actions.
     */
    val skillId: String get() = WorldEventSkillIds.skillId("witness_moth_bloom", intentId)
}
