/*
 * The identity service's client: sign-in, the account's characters, the outfit catalog,
 * character creation and outfit changes, over OkHttp. Replies are read by the IdentityApi*Callback
 * classes. The session cookie and the CSRF token they hand back are sent with every later request.
 */
package com.ralvenia.client.network

import com.ralvenia.client.BuildConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class IdentityApi(
    private val baseUrl: String = BuildConfig.HTTP_BASE_URL,
    private val http: OkHttpClient = OkHttpClient(),
) {
    data class Account(val accountId: String, val emailVerified: Boolean)

    data class Outfit(val outfitId: String, val sex: String, val name: String, val hidden: Boolean = false)

    data class Character(
        val characterId: String,
        val name: String,
        val worldId: String,
        val sex: String,
        val outfitId: String,
    )

    interface CatalogCallback<T> {
        fun onSuccess(items: List<T>)
        fun onError(code: String, message: String)
    }

    fun interface LoginCallback {
        fun onResult(result: LoginResult)
    }

    sealed class LoginResult {
        data class Success(val account: Account, val csrfToken: String) : LoginResult()
        data class Error(val code: String, val message: String) : LoginResult()
    }

    fun interface CreateCallback {
        fun onResult(result: CharacterCreateResult)
    }

    sealed class CharacterCreateResult {
        data class Success(val character: Character) : CharacterCreateResult()
        data class Error(val code: String, val message: String) : CharacterCreateResult()
    }

    fun interface OutfitUpdateCallback {
        fun onResult(result: CharacterOutfitResult)
    }

    sealed class CharacterOutfitResult {
        data class Success(val character: Character) : CharacterOutfitResult()
        data class Error(val code: String, val message: String) : CharacterOutfitResult()
    }

    fun interface PrincipalCallback {
        fun onResult(result: PrincipalResult)
    }

    sealed class PrincipalResult {
        data class Error(val code: String, val message: String) : PrincipalResult()
    }

    /**
     * Volatile so a token written on one thread, such as an OkHttp callback thread, is seen by
     * requests built on another; authorized sends it as X-CSRF-Token.
     */
    @Volatile var csrfToken: String? = null
    /**
     * Maps each cookie name to its value in first-stored order; storing a name again replaces its
     * value but keeps its place. Every access synchronizes on this map.
     */
    private val cookies = LinkedHashMap<String, String>()

    fun login(email: String, password: String, callback: LoginCallback) {
        val body = JSONObject().put("email", email).put("password", password)
        // The request, with the cookies and token stored so far, is built now; the reply handler
        // gets this instance as well as the caller's callback.
        http.newCall(post("/account/login", body)).enqueue(IdentityApiLoginCallback(callback, this))
    }

    fun loadCharacters(callback: CatalogCallback<Character>) {
        // Entries missing character_id or name are dropped; a reply without a "characters" array
        // makes getJSONArray throw inside the parser.
        http.newCall(get("/account/characters")).enqueue(
            IdentityApiFetchCatalogCallback(callback) { json ->
                json.getJSONArray("characters").objects().mapNotNull(::parseAccountCharacterObject)
            },
        )
    }

    fun loadOutfits(callback: CatalogCallback<Outfit>) {
        http.newCall(get("/outfits")).enqueue(
            IdentityApiFetchCatalogCallback(callback) { json ->
                json.getJSONArray("outfits").objects().map {
                    // outfit_id is required (getString throws without it); sex and name fall back
                    // to empty strings and hidden to false, and no outfit entry is filtered out.
                    Outfit(it.getString("outfit_id"), it.optString("sex"), it.optString("name"), it.optBoolean("hidden", false))
                }
            },
        )
    }

    fun createCharacter(name: String, sex: String, outfitId: String, callback: CreateCallback) {
        val body = JSONObject().put("name", name).put("sex", sex).put("outfit_id", outfitId)
        // A reply whose "character" object is missing or lacks an id or name becomes a parse_error
        // Error, not a Success; errors reach the same callback with code and message destructured.
        http.newCall(post("/account/characters", body)).enqueue(
            IdentityApiPostJsonCallback(
                onError = { (code, message) -> callback.onResult(CharacterCreateResult.Error(code, message)) },
                api = this,
                callback = callback,
                parser = { json ->
                    json.optJSONObject("character")?.let(::parseAccountCharacterObject)
                        ?.let { CharacterCreateResult.Success(it) }
                        ?: CharacterCreateResult.Error("parse_error", "Unexpected response from the character service.")
                },
            ),
        )
    }

    fun updateOutfit(characterId: String, outfitId: String, callback: OutfitUpdateCallback) {
        val body = JSONObject().put("outfit_id", outfitId)
        // characterId goes into the path as given, e.g. "c1" posts to
        // /account/characters/c1/outfit.
        http.newCall(post("/account/characters/$characterId/outfit", body)).enqueue(IdentityApiOutfitUpdateCallback(callback, this))
    }

    /** Keeps each Set-Cookie's name and value; a csrf_token cookie also becomes [csrfToken]. */
    fun storeCookies(setCookies: List<String>) = synchronized(cookies) {
        for (header in setCookies) {
            // Only the leading name=value pair counts: "session=abc; Path=/; HttpOnly" stores
            // session as abc and drops the attributes.
            val pair = header.substringBefore(';')
            val name = pair.substringBefore('=').trim()
            // Headers with no '=' or with an empty name, such as "=x", are skipped.
            if (name.isEmpty() || '=' !in pair) continue
            val value = pair.substringAfter('=').trim()
            cookies[name] = value
            // A blank csrf_token is still stored as a cookie but leaves the earlier csrfToken in
            // place.
            if (name == "csrf_token" && value.isNotBlank()) csrfToken = value
        }
    }

    /** Null when the object lacks a character id or a name. */
    fun parseAccountCharacterObject(json: JSONObject): Character? {
        // optString yields "" for a missing key, so a missing id or name is treated like a blank
        // one.
        val id = json.optString("character_id")
        val name = json.optString("name")
        if (id.isBlank() || name.isBlank()) return null
        return Character(id, name, json.optString("world_id"), json.optString("sex"), json.optString("outfit_id"))
    }

    /** The service's own message when it sent one, else a plain one for the status. */
    fun accountCharacterErrorMessage(status: Int, code: String, message: String?): String = message ?: when (status) {
        // Only a null message reaches these; e.g. status 503 with code "x" gives "The character
        // service is unavailable (x)." An empty message is returned as it is.
        401 -> "Sign in again to continue."
        403 -> "That is not allowed for this account."
        404 -> "That character is not available on the signed-in account."
        409 -> "That character name is already taken."
        429 -> "Too many attempts. Try again later."
        in 500..599 -> "The character service is unavailable ($code)."
        else -> "Request failed ($code)."
    }

    /**
     * Trimming the base's trailing slashes leaves exactly one before the path, e.g. "host/" plus
     * "/outfits" gives "host/outfits"; every path here starts with '/'.
     */
    private fun get(path: String): Request = authorized(Request.Builder().url(baseUrl.trimEnd('/') + path).get())

    private fun post(path: String, body: JSONObject): Request = authorized(
        Request.Builder().url(baseUrl.trimEnd('/') + path).post(body.toString().toRequestBody(JSON)),
    )

    private fun authorized(builder: Request.Builder): Request {
        // The map is read under its lock and joined as "a=1; b=2" in stored order; with nothing
        // stored the Cookie header is left out.
        val cookieHeader = synchronized(cookies) { cookies.entries.joinToString("; ") { "${it.key}=${it.value}" } }
        if (cookieHeader.isNotEmpty()) builder.header("Cookie", cookieHeader)
        // No X-CSRF-Token header goes out until a token has been set.
        csrfToken?.let { builder.header("X-CSRF-Token", it) }
        return builder.build()
    }

    /**
     * Throws if any element is not a JSON object.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    companion object {
        /**
         * Request bodies are the JSONObject's text, sent as UTF-8 JSON.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
