/*
 * Stand-in for the identity service (sign-in is not rebuilt): a plain HTTP server on localhost,
 * carried by OkHttp's MockWebServer. It keeps accounts with their characters, the outfit
 * catalog, a session cookie and a CSRF token, and answers in the shapes the client's
 * IdentityApi*Callback classes read: {"ok": true, ...} or {"error": code, "message": text} with
 * an HTTP error status.
 */
package standin

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Each request runs answer under a lock on this instance, so the handlers and the failure counter
 * see one request at a time. Login and the outfit catalog are answered without a session, and each
 * catalog request fails while failOutfitRequests is above zero, lowering it by one. Every other
 * path first needs a session cookie issued by login, else 401. Any POST there must also send that
 * session's CSRF token in X-CSRF-Token, else 403, before it is routed to listing, creating or
 * re-outfitting characters.
 */
class IdentityServerStandIn : AutoCloseable {
    class Character(val id: String, val name: String, var outfitId: String, val sex: String, val worldId: String = "rookguard")

    private val server = MockWebServer()
    private val passwords = mutableMapOf("hero@example.com" to "correct horse")
    val characters = mutableMapOf("hero@example.com" to mutableListOf(Character("char-aria", "Aria", "citizen_female", "female")))
    val outfits = listOf(
        Triple("citizen_male", "male", "Citizen"),
        Triple("citizen_female", "female", "Citizen"),
        Triple("hunter_male", "male", "Hunter"),
        Triple("hunter_female", "female", "Hunter"),
    )
    private val sessions = mutableMapOf<String, String>()
    private val csrfTokens = mutableMapOf<String, String>()

    /** How many of the next outfit catalog requests fail with a 503. */
    @Volatile var failOutfitRequests = 0

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@IdentityServerStandIn) { answer(request) }
        }
        server.start()
    }

    val url: String get() = server.url("/").toString().trimEnd('/')

    override fun close() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.path.orEmpty()
        val body = request.body.readUtf8().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        if (path == "/account/login" && request.method == "POST") return login(body)
        if (path == "/outfits") {
            if (failOutfitRequests > 0) {
                failOutfitRequests--
                return error(503, "unavailable", "The outfit catalog is resting.")
            }
            return ok(JSONObject().put("outfits", JSONArray(outfits.map { (id, sex, name) -> JSONObject().put("outfit_id", id).put("sex", sex).put("name", name).put("hidden", false) })))
        }
        val session = request.getHeader("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("session=") }?.removePrefix("session=")
        val email = sessions[session] ?: return error(401, "not_authenticated", "Sign in again to continue.")
        val roster = characters.getOrPut(email) { mutableListOf() }
        if (request.method == "POST" && request.getHeader("X-CSRF-Token") != csrfTokens[session]) {
            return error(403, "csrf_failed", "The session's security token did not match.")
        }
        return when {
            path == "/account/characters" && request.method == "GET" ->
                ok(JSONObject().put("characters", JSONArray(roster.map(::json))))
            path == "/account/characters" && request.method == "POST" -> create(roster, body)
            path.startsWith("/account/characters/") && path.endsWith("/outfit") -> {
                val id = path.removePrefix("/account/characters/").removeSuffix("/outfit")
                val character = roster.firstOrNull { it.id == id } ?: return error(404, "character_not_found", "")
                val outfit = body.optString("outfit_id")
                if (outfits.none { it.first == outfit }) return error(400, "invalid_input", "Unknown outfit.")
                character.outfitId = outfit
                ok(JSONObject().put("character", json(character)))
            }
            else -> error(404, "not_found", "No such endpoint.")
        }
    }

    private fun login(body: JSONObject): MockResponse {
        val email = body.optString("email").trim().lowercase()
        if (passwords[email] == null || passwords[email] != body.optString("password")) {
            return error(401, "invalid_credentials", "Wrong email or password.")
        }
        val session = UUID.randomUUID().toString()
        val csrf = UUID.randomUUID().toString()
        sessions[session] = email
        csrfTokens[session] = csrf
        return ok(JSONObject().put("account", JSONObject().put("account_id", "acct-$email").put("email_verified", true)).put("csrf_token", csrf))
            .addHeader("Set-Cookie", "session=$session; Path=/; HttpOnly")
            .addHeader("Set-Cookie", "csrf_token=$csrf; Path=/")
    }

    private fun create(roster: MutableList<Character>, body: JSONObject): MockResponse {
        val name = body.optString("name").trim()
        if (!Regex("[A-Za-z][A-Za-z0-9_-]{2,19}").matches(name)) return error(400, "invalid_name", "")
        if (characters.values.flatten().any { it.name.equals(name, ignoreCase = true) }) {
            return error(409, "name_taken", "That character name is already taken.")
        }
        val outfit = outfits.firstOrNull { it.first == body.optString("outfit_id") } ?: outfits.first()
        val character = Character("char-${UUID.randomUUID().toString().take(8)}", name, outfit.first, body.optString("sex").ifBlank { outfit.second })
        roster += character
        return ok(JSONObject().put("character", json(character)))
    }

    private fun json(character: Character) = JSONObject()
        .put("character_id", character.id).put("name", character.name).put("world_id", character.worldId)
        .put("sex", character.sex).put("outfit_id", character.outfitId)

    private fun ok(body: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.put("ok", true).toString())

    private fun error(status: Int, code: String, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json").setBody(JSONObject().put("error", code).put("message", message).toString())
}
