/*
 * Turns the reply to a principal request into an IdentityApi.PrincipalResult. A 2xx reply with ok
 * true is mapped by the success function. Network failures and every other reply become an Error.
 */
package com.ralvenia.client.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class IdentityApiPostPrincipalCallback(
    private val callback: IdentityApi.PrincipalCallback,
    private val success: (JSONObject) -> IdentityApi.PrincipalResult,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onResult(IdentityApi.PrincipalResult.Error("network_error", e.message ?: "Network error"))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val responseBody = it.body?.string().orEmpty()
            val body = runCatching { JSONObject(responseBody) }.getOrNull()
            // Unlike the login and character callbacks, this one reads no Set-Cookie headers.
            if (it.isSuccessful && body?.optBoolean("ok", false) == true) {
                callback.onResult(success(body))
                return
            }
            // The error code falls back to http_ plus the status, and the message falls back to
            // "Request failed". An empty 500 reply gives http_500 with "Request failed".
            callback.onResult(
                IdentityApi.PrincipalResult.Error(
                    body?.optString("error").orEmpty().ifBlank { "http_${it.code}" },
                    body?.optString("message").orEmpty().ifBlank { "Request failed" },
                ),
            )
        }
    }
}
