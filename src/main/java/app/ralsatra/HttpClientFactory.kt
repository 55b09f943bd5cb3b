/*
 * Builds an e4.E_2 from an e4.D_2 builder given 10 seconds, 0 milliseconds and 20 seconds through
 * a, c and b.
 */
package app.ralsatra

import java.util.concurrent.TimeUnit

internal object HttpClientFactory : () -> e4.E_2 {
    override fun invoke(): e4.E_2 {
        val builder = e4.D_2()
        builder.a(10L, TimeUnit.SECONDS)
        builder.c(0L, TimeUnit.MILLISECONDS)
        builder.b(20L, TimeUnit.SECONDS)
        return e4.E_2(builder)
    }
}
