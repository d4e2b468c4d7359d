/*
 * Adapts an OkHttp callback to an IdentityApi.CatalogCallback. Transport failures, replies that
 * are not 2xx or not JSON, and parser exceptions each become onError with a code. A parsed list
 * goes to onSuccess. The caller supplies the parser.
 */
package com.ralvenia.client.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class IdentityApiFetchCatalogCallback<T>(
    private val callback: IdentityApi.CatalogCallback<T>,
    private val parser: (JSONObject) -> List<T>,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError("network_error", e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val responseBody = it.body?.string().orEmpty()
            val body = runCatching { JSONObject(responseBody) }.getOrNull()
            if (!it.isSuccessful || body == null) {
                // A missing or blank error field falls back to "Request failed", so a 404 with an
                // unparsable body reports http_404. A 200 reply whose body is not JSON also lands
                // here, as http_200.
                callback.onError("http_${it.code}", body?.optString("error")?.takeIf(String::isNotBlank) ?: "Request failed")
                return
            }
            runCatching { parser(body) }
                .onSuccess { items ->
                    callback.onSuccess(items)
                }
                .onFailure { error ->
                    callback.onError(
                        "parse_error",
                        error.message ?: "Unexpected response from catalog API."
                    )
                }
        }
    }
}
