// Stand-in for the game's server, which can't be had here: the request plumbing of the local stand-in
// server (routes, the calling user, JSON in and out). Not the app's code; the app's side is its Retrofit APIs.
package standin.server

import com.squareup.moshi.Moshi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** JSON through Moshi's plain Map/List adapter; null values are left out, so the app's defaults apply. */
internal object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)

    fun write(value: Any?): String = adapter.toJson(value)

    fun read(text: String): Any? = if (text.isBlank()) null else adapter.fromJson(text)
}

/** A refusal: answered as `{"success":false,"message":…}` with [code], and the error's name as "code" where it has one. */
internal class HttpError(val code: Int, message: String, val name: String? = null) : Exception(message)

/** One request as a handler sees it: path values, query, JSON body and the caller (null when not signed in). */
internal class Call(val request: RecordedRequest, val params: Map<String, String>, val user: User?) {
    val body: Map<*, *> by lazy {
        val text = request.body.readUtf8()
        try {
            Json.read(text) as? Map<*, *> ?: emptyMap<String, Any?>()
        } catch (e: Exception) {
            throw HttpError(400, "Malformed JSON")
        }
    }

    fun me(): User = user ?: throw HttpError(401, "Unauthorized")

    fun param(name: String): String = params.getValue(name)

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)?.takeIf { it.isNotBlank() }

    fun queryInt(name: String, default: Int): Int =
        query(name)?.let { it.toIntOrNull() ?: throw HttpError(400, "Invalid $name") } ?: default

    /** The first of [keys] present in the body as a non-blank string. */
    fun str(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> (body[key] as? String)?.trim()?.takeIf { it.isNotEmpty() } }

    fun int(vararg keys: String): Int? =
        keys.firstNotNullOfOrNull { key -> (body[key] as? Number)?.toInt() ?: (body[key] as? String)?.toIntOrNull() }

    fun bool(key: String): Boolean? = body[key] as? Boolean

    fun list(vararg keys: String): List<String>? =
        keys.firstNotNullOfOrNull { key -> (body[key] as? List<*>)?.mapNotNull { it as? String } }

    fun required(vararg keys: String): String = str(*keys) ?: throw HttpError(400, "${keys.first()} is required")
}

/**
 * Routes by method and path. A pattern's `{name}` segment takes any one segment; literal routes are
 * registered before the patterned ones they overlap (api/users/profile before api/users/{userId}).
 * [open] routes answer without a token; all others answer 401 without a valid one.
 */
internal class Router {
    private class Route(val methods: List<String>, val segments: List<String>, val open: Boolean, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()

    fun route(methods: String, pattern: String, open: Boolean = false, handler: (Call) -> Any?) {
        routes += Route(methods.split('|'), pattern.trim('/').split('/'), open, handler)
    }

    fun get(pattern: String, open: Boolean = false, handler: (Call) -> Any?) = route("GET", pattern, open, handler)
    fun post(pattern: String, open: Boolean = false, handler: (Call) -> Any?) = route("POST", pattern, open, handler)
    fun delete(pattern: String, handler: (Call) -> Any?) = route("DELETE", pattern, false, handler)

    /** Answers [request]; [caller] resolves the bearer token to a user (null for a missing, unknown or expired one). */
    fun dispatch(request: RecordedRequest, caller: (String?) -> User?): MockResponse {
        val path = request.requestUrl?.pathSegments?.filter { it.isNotEmpty() } ?: emptyList()
        for (route in routes) {
            if (request.method !in route.methods || route.segments.size != path.size) continue
            val params = HashMap<String, String>()
            val matches = route.segments.indices.all { i ->
                val s = route.segments[i]
                if (s.startsWith("{")) { params[s.trim('{', '}')] = path[i]; true } else s == path[i]
            }
            if (!matches) continue
            val user = caller(request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim())
            if (!route.open && user == null) return error(401, "Unauthorized")
            return try {
                when (val out = route.handler(Call(request, params, user))) {
                    is MockResponse -> out
                    else -> json(200, out)
                }
            } catch (e: HttpError) {
                error(e.code, e.message ?: "", e.name)
            }
        }
        return error(404, "Not found")
    }

    companion object {
        fun json(code: Int, body: Any?): MockResponse = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(Json.write(body))

        fun error(code: Int, message: String, name: String? = null): MockResponse =
            json(code, mapOf("success" to false, "message" to message) + (name?.let { mapOf("code" to it) } ?: emptyMap()))

        fun bytes(body: ByteArray, contentType: String): MockResponse = MockResponse().setResponseCode(200)
            .setHeader("Content-Type", contentType).setBody(Buffer().write(body))
    }
}
