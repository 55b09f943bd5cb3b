/*
 * Builds an object on each call, chosen by kind: kind 0 gives a new OkHttp client with connect and
 * read timeouts, and any other kind gives a new DiceRoller.
 */
package app.game.screen

import okhttp3.OkHttpClient
import game.core.DiceRoller
import java.util.concurrent.TimeUnit

class HttpClientFactory(private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val builder = OkHttpClient.Builder()
                val unit = TimeUnit.SECONDS
                builder.connectTimeout(10, unit)
                // In OkHttp a zero timeout means no write timeout at all.
                builder.writeTimeout(0, TimeUnit.MILLISECONDS)
                builder.readTimeout(20, unit)
                builder.build()
            }
            else -> DiceRoller()
        }
    }

    companion object {
        val HTTP_CLIENT = HttpClientFactory(0)
        val DEFAULT_SERVICE = HttpClientFactory(1)
    }
}
