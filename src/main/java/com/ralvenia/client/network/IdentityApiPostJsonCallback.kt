/*
 * Handles a JSON POST whose success becomes a CharacterCreateResult. Cookies are stored first. A
 * 2xx reply with ok true goes through parser to the CreateCallback. Network failures and all other
 * replies go to the separate onError function as a code and message pair.
 */
package com.ralvenia.client.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class IdentityApiPostJsonCallback(
    private val onError: (Pair<String, String>) -> Unit,
    private val api: IdentityApi,
    private val callback: IdentityApi.CreateCallback,
    private val parser: (JSONObject) -> IdentityApi.CharacterCreateResult,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        onError("network_error" to (e.message ?: "Network error"))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val setCookies = it.headers("Set-Cookie")
            if (setCookies.isNotEmpty()) {
                api.storeCookies(setCookies)
            }

            val responseBody = it.body?.string().orEmpty()
            val body = runCatching { JSONObject(responseBody) }.getOrNull()
            if (it.isSuccessful && body?.optBoolean("ok", false) == true) {
                callback.onResult(parser(body))
            } else {
                // The code falls back from error to code to http_ plus the status. A 409 with an
                // empty body therefore gives http_409, and the message is built by
                // accountCharacterErrorMessage.
                val code = body?.optString("error").orEmpty().ifBlank { body?.optString("code").orEmpty() }
                onError(code.ifBlank { "http_${it.code}" } to api.accountCharacterErrorMessage(it.code, code.ifBlank { "http_${it.code}" }, body?.optString("message")?.takeIf(String::isNotBlank)))
            }
        }
    }
}
