/*
 * Holds shared top-level constants for GameStore: skill ids treated as route actions, buffer caps,
 * preference keys and the default server address.
 */
@file:JvmName("GameStoreKt")

package com.ralvenia.client.game

/** Enables client-side move prediction. */
private const val CLIENT_MOVE_PREDICTION: Boolean = true

/**
 * Joins the fixed ids with each ShipmentClue's skillId; because the result is a set, any id
 * appearing in both is kept once.
 */
internal val ROUTE_ACTION_SKILL_IDS: Set<String> = setOf(
    "route:survey:forgehold",
    "route:survey:moonspire",
    "route:safety:forgehold",
    "route:safety:moonspire",
    "route:quest:shipment",
    "route:economy:forgehold",
    "route:economy:settle",
    "route:economy:payout",
    "route:craft:soulsteel",
    "route:craft:ashglass",
    "route:craft:refine",
    "route:craft:mint",
    "route:gate:heartforge",
    "route:gate:moonspire",
    "route:dream:traverse",
    "route:dream:arrive",
    "route:dream:interpret",
    "route:dream:fragment",
    "activity:fishing:rookguard",
) + ShipmentClue.entries.map { it.skillId }

/**
 * Witness lifetime of 12 seconds, in milliseconds.
 */
private const val WITNESS_TTL_MS = 12_000L

/** Cap on the chat message buffer. */
private const val MAX_CHAT_MESSAGES = 50

/** Debug-log ring-buffer capacity. */
private const val MAX_DEBUG_LOG = 100

private const val PREFS_NAME = "ralvenia_prefs"

/**
 * Preference keys under PREFS_NAME for the stored guest token and server URL.
 */
private const val KEY_GUEST_TOKEN = "guest_token"

private const val KEY_SERVER_URL = "server_url"

/** Default server URL. */
internal val DEFAULT_SERVER_URL: String = "wss://api.server.example"
