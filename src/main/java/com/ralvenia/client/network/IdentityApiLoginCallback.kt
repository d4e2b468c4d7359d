/*
 * Handles the reply to a login request. Set-Cookie headers are handed to the IdentityApi before
 * the outcome is judged, so cookies are kept even when login fails. Success needs a 2xx status and
 * ok true in the JSON. It then updates the API's CSRF token and reports LoginResult.Success. Every
 * other path reports LoginResult.Error.
 */
package com.ralvenia.client.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class IdentityApiLoginCallback(
    private val callback: IdentityApi.LoginCallback,
    private val api: IdentityApi,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onResult(IdentityApi.LoginResult.Error("network_error", e.message ?: "Network error"))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val responseBody = it.body?.string().orEmpty()
            val body = runCatching { JSONObject(responseBody) }.getOrNull()
            val setCookies = it.headers("Set-Cookie")
            if (setCookies.isNotEmpty()) {
                api.storeCookies(setCookies)
            }
            if (it.isSuccessful && body?.optBoolean("ok", false) == true) {
                val account = body.optJSONObject("account")
                // A missing or blank csrf_token falls back to the token the API already holds.
                val csrfToken = body.optString("csrf_token", "").ifBlank { api.csrfToken }!!
                if (csrfToken.isNotBlank()) {
                    api.csrfToken = csrfToken
                }
                // A missing account object gives an empty account id and emailVerified false.
                val loginAccount = IdentityApi.Account(
                    accountId = account?.optString("account_id").orEmpty(),
                    emailVerified = account?.optBoolean("email_verified", false) == true,
                )
                callback.onResult(IdentityApi.LoginResult.Success(loginAccount, csrfToken))
                return
            }

            // The code prefers error, then code. The message prefers message, then error, so a
            // body that has only error uses it for both. With no usable body, a 503 becomes
            // http_503 with "Request failed".
            val errorCode = body?.optString("error").orEmpty().ifBlank { body?.optString("code").orEmpty() }
            val errorMessage = body?.optString("message").orEmpty().ifBlank {
                body?.optString("error").orEmpty()
            }
            callback.onResult(
                IdentityApi.LoginResult.Error(
                    errorCode.ifBlank { "http_${it.code}" },
                    errorMessage.ifBlank { "Request failed" },
                ),
            )
        }
    }
}
