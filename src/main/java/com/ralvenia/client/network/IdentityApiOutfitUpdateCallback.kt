/*
 * Handles the reply to a character outfit update. Cookies from Set-Cookie are stored first, on
 * every response path. The result is Success only when the status is 2xx, ok is true and a
 * character comes back from the API's parser. Otherwise it falls through to an Error whose message
 * comes from accountCharacterErrorMessage.
 */
package com.ralvenia.client.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class IdentityApiOutfitUpdateCallback(
    private val callback: IdentityApi.OutfitUpdateCallback,
    private val api: IdentityApi,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onResult(
            IdentityApi.CharacterOutfitResult.Error("network_error", e.message ?: "Network error"),
        )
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
                // If character is absent, or api.parseAccountCharacterObject yields null, control
                // falls through to the error path. A 200 reply with ok true can then report
                // http_200 unless the body carries an error or code.
                val character = body.optJSONObject("character")?.let(api::parseAccountCharacterObject)
                if (character != null) {
                    callback.onResult(IdentityApi.CharacterOutfitResult.Success(character))
                    return
                }
            }

            // The code is error, else code, else http_ plus the status. The same value is passed
            // to accountCharacterErrorMessage along with any non-blank message.
            val errorCode = body?.optString("error").orEmpty().ifBlank { body?.optString("code").orEmpty() }
            callback.onResult(
                IdentityApi.CharacterOutfitResult.Error(
                    errorCode.ifBlank { "http_" + it.code },
                    api.accountCharacterErrorMessage(it.code, errorCode.ifBlank { "http_" + it.code }, body?.optString("message")?.takeIf(String::isNotBlank)),
                ),
            )
        }
    }
}
