/*
 * Asks the game server's health endpoint (GET <server>/health, the game server's address with
 * http in place of ws) for its version and tick length.
 */
package com.ralvenia.client.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class HealthApi(private val http: OkHttpClient = OkHttpClient()) {
    data class HealthResponse(val version: String, val tickMs: Long)

    /** Throws IOException when the server cannot be reached or answers badly. */
    suspend fun check(serverUrl: String): HealthResponse = withContext(Dispatchers.IO) {
        val url = healthUrl(serverUrl)
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
            val json = runCatching { JSONObject(body) }.getOrElse { throw java.io.IOException("bad health reply") }
            HealthResponse(json.optString("version", "?"), json.optLong("tick_ms"))
        }
    }

    companion object {
        /** wss://host/ws -> https://host/health; ws://host:port -> http://host:port/health. */
        fun healthUrl(serverUrl: String): String {
            val http = serverUrl.replaceFirst(Regex("^ws"), "http")
            return http.substringBefore("/ws").trimEnd('/') + "/health"
        }
    }
}
