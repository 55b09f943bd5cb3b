/*
 * Wraps a factory lambda as a callable provider that returns Any. It offers two instances: one
 * yields Unit, and one builds a new OkHttp client on each invoke.
 */
package app.chess

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class HttpClientProvider private constructor(private val block: () -> Any) : () -> Any {
    override fun invoke(): Any = block()

    companion object {
        /** Returns `Unit`. */
        val NO_OP = HttpClientProvider { Unit }

        /** Builds the HTTP client with its timeouts set. */
        val CLIENT_PROVIDER = HttpClientProvider {
            val builder = OkHttpClient.Builder()
            val unit = TimeUnit.SECONDS
            builder.connectTimeout(10L, unit)
            // A zero read timeout disables OkHttp's read timeout, and 20-second pings keep
            // long-lived connections checked instead.
            builder.readTimeout(0L, TimeUnit.MILLISECONDS)
            builder.pingInterval(20L, unit)
            builder.build()
        }
    }
}
