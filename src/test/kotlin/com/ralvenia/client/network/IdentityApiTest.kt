/*
 * Runs IdentityApi against a MockWebServer to check how HTTP replies become results. Every call
 * reports through a callback, so answer gives the callback a one-slot blocking queue and waits for
 * the single value. Tests check that login keeps the session cookie and CSRF token for later
 * requests. They also check how status codes, error bodies, bad payloads and unreachable hosts map
 * to error codes and messages.
 */
package com.ralvenia.client.network

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IdentityApiTest {
    private val server = MockWebServer().apply { start() }
    private val api = IdentityApi(server.url("/").toString())

    @After
    fun tearDown() = server.shutdown()

    /**
     * Waits up to 5 s for the callback's value. If nothing arrives, poll returns null and !! fails
     * the test.
     */
    private fun <T> answer(call: (ArrayBlockingQueue<T>) -> Unit): T = ArrayBlockingQueue<T>(1).also(call).poll(5, TimeUnit.SECONDS)!!

    /**
     * Queues one response, with each cookie string as its own Set-Cookie header.
     */
    private fun reply(status: Int, body: String, vararg cookies: String) = server.enqueue(
        MockResponse().setResponseCode(status).setBody(body).apply { cookies.forEach { addHeader("Set-Cookie", it) } },
    )

    @Test
    fun loginNeedsOkAndKeepsTheSessionAndCsrfToken() {
        reply(200, """{"ok":true,"account":{"account_id":"a1","email_verified":true},"csrf_token":"t1"}""", "session=s1; Path=/")
        val ok = answer<IdentityApi.LoginResult> { q -> api.login("a@b.c", "pw") { q.put(it) } }
        assertEquals(IdentityApi.LoginResult.Success(IdentityApi.Account("a1", true), "t1"), ok)
        // Consumes the login request so the next takeRequest returns the catalog request.
        server.takeRequest()

        reply(200, """{"ok":true,"characters":[]}""")
        answer<Any> { q -> api.loadCharacters(catalog(q)) }
        // This later request carries the login's cookie and, as X-CSRF-Token, the token from the
        // login body.
        val request = server.takeRequest()
        assertEquals("session=s1", request.getHeader("Cookie"))
        assertEquals("t1", request.getHeader("X-CSRF-Token"))

        // A 200 reply without ok true is an error coded from its status, http_200, with a generic
        // message. A 401 body's own code and message are passed through.
        reply(200, """{"account":{}}""")
        assertEquals(IdentityApi.LoginResult.Error("http_200", "Request failed"), answer<IdentityApi.LoginResult> { q -> api.login("a", "b") { q.put(it) } })
        reply(401, """{"code":"invalid_credentials","message":"Wrong."}""")
        assertEquals(IdentityApi.LoginResult.Error("invalid_credentials", "Wrong."), answer<IdentityApi.LoginResult> { q -> api.login("a", "b") { q.put(it) } })
    }

    @Test
    fun catalogErrorsCarryTheirCodeAndBadPayloadsAParseError() {
        // A 503 reply with an error field reaches onError as http_503 with that field as its
        // message.
        reply(503, """{"error":"unavailable"}""")
        assertEquals("http_503: unavailable", answer<Any> { q -> api.loadOutfits(catalog(q)) })
        // An outfits field that is not a list gives parse_error. Only the code before the colon is
        // compared, since the message text varies.
        reply(200, """{"ok":true,"outfits":"nope"}""")
        assertEquals("parse_error", (answer<Any> { q -> api.loadOutfits(catalog(q)) } as String).substringBefore(':'))
        // A server shut down before the call leaves nothing listening, which gives network_error.
        val closed = MockWebServer().apply { start(); shutdown() }
        assertEquals("network_error", (answer<Any> { q -> IdentityApi(closed.url("/").toString()).loadOutfits(catalog(q)) } as String).substringBefore(':'))
    }

    @Test
    fun createAndOutfitErrorsAreMappedToTheirMessages() {
        // name_taken is mapped to a sentence for the user. An empty 500 reply gets a message that
        // names its code.
        reply(409, """{"error":"name_taken"}""")
        assertEquals(IdentityApi.CharacterCreateResult.Error("name_taken", "That character name is already taken."),
            answer<IdentityApi.CharacterCreateResult> { q -> api.createCharacter("Aria", "female", "o1") { q.put(it) } })
        reply(500, "")
        assertEquals(IdentityApi.CharacterOutfitResult.Error("http_500", "The character service is unavailable (http_500)."),
            answer<IdentityApi.CharacterOutfitResult> { q -> api.updateOutfit("c1", "o1") { q.put(it) } })
        // ok without a character is still an error, coded from the status. A full character is
        // parsed into Success.
        reply(200, """{"ok":true}""")
        assertEquals("http_200", (answer<IdentityApi.CharacterOutfitResult> { q -> api.updateOutfit("c1", "o1") { q.put(it) } } as IdentityApi.CharacterOutfitResult.Error).code)
        reply(200, """{"ok":true,"character":{"character_id":"c1","name":"Aria","world_id":"w","sex":"female","outfit_id":"o2"}}""")
        assertEquals(IdentityApi.CharacterOutfitResult.Success(IdentityApi.Character("c1", "Aria", "w", "female", "o2")),
            answer<IdentityApi.CharacterOutfitResult> { q -> api.updateOutfit("c1", "o2") { q.put(it) } })
    }

    /**
     * Adapts CatalogCallback to the queue. Success puts the list, and an error puts one code:
     * message string.
     */
    private fun <T> catalog(q: ArrayBlockingQueue<Any>) = object : IdentityApi.CatalogCallback<T> {
        override fun onSuccess(items: List<T>) { q.put(items) }
        override fun onError(code: String, message: String) { q.put("$code: $message") }
    }
}
