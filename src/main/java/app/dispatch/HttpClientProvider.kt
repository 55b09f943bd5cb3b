/*
 * Each call builds a new E_2 from a freshly configured D_2 that is given three durations in
 * seconds.
 */
package app.dispatch

import e4.D_2
import e4.E_2

import java.util.concurrent.TimeUnit

object HttpClientProvider : () -> E_2 {
    override fun invoke(): E_2 = E_2(
        D_2().apply {
            a(4L, TimeUnit.SECONDS)
            c(6L, TimeUnit.SECONDS)
            w = f4.b_2.b("timeout", 8L, TimeUnit.SECONDS)
        },
    )
}
