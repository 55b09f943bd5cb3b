/*
 * Kinds 0 and 1 return Unit; kind 2 builds a new OkHttpClient on every call, with a 10 s connect
 * timeout, no read timeout and 20 s pings.
 */
package mind.ui

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal class TimerSpecFactory(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(0L, TimeUnit.MILLISECONDS).pingInterval(20L, TimeUnit.SECONDS).build()
    }

    companion object {
        val ZERO = TimerSpecFactory(0)
        val ONE = TimerSpecFactory(1)
        val TIMEOUT = TimerSpecFactory(2)
    }
}
