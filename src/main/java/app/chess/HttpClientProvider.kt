package app.chess

import java.util.concurrent.TimeUnit

/**
 * Each invoke runs the block again, so CLIENT_PROVIDER builds a new client every call.
 */
class HttpClientProvider private constructor(private val block: () -> Any) : () -> Any {
    override fun invoke(): Any = block()

    companion object {
        /** Returns `Unit`. */
        val NO_OP = HttpClientProvider { Unit }

        /** Builds the HTTP client with its timeouts set. */
        val CLIENT_PROVIDER = HttpClientProvider {
            val builder = e4.D_2()
            val unit = TimeUnit.SECONDS
            builder.a(10L, unit)
            builder.c(0L, TimeUnit.MILLISECONDS)
            builder.b(20L, unit)
            e4.E_2(builder)
        }
    }
}
