package standin.server

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class StandInServerTest {
    private val server = StandInServer().also { it.start() }
    private val client = OkHttpClient()

    @After
    fun stop() = server.shutdown()

    private fun call(path: String, token: String? = null, json: String? = null): Pair<Int, Map<*, *>> {
        val request = Request.Builder().url(server.url.resolve(path)!!)
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .apply { json?.let { post(it.toRequestBody("application/json".toMediaType())) } }
            .build()
        return client.newCall(request).execute().use { it.code to Json.read(it.body!!.string()) as Map<*, *> }
    }

    @Test
    fun deviceLoginGivesATokenThatOpensTheProfileAndRefreshSpendsTheOldPair() {
        val (_, login) = call("api/auth/device-login", json = """{"deviceId":"dev-1","displayName":"Asha_1"}""")
        val token = login["accessToken"] as String
        val (code, profile) = call("api/users/profile", token)
        assertEquals(200, code)
        assertEquals("Asha_1", (profile["data"] as Map<*, *>)["displayName"])
        assertEquals(401, call("api/users/profile", "not-a-token").first)

        server.expireAccessTokens()
        assertEquals(401, call("api/users/profile", token).first)
        val refresh = """{"refreshToken":"${login["refreshToken"]}"}"""
        val (refreshed, body) = call("api/auth/refresh", json = refresh)
        assertEquals(200, refreshed)
        assertEquals(200, call("api/users/profile", (body["tokens"] as Map<*, *>)["accessToken"] as String).first)
        // A refresh token is good once.
        assertEquals(false, call("api/auth/refresh", json = refresh).second["success"])
    }
}
