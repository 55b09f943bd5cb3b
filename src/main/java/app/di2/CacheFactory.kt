package app.di2

import com.zalritec.khelwala.KhelWalaApp

/** Builds one of two cache configurations, chosen by [kind]. */
internal class CacheFactory(private val app: KhelWalaApp, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> F0.a_2(app).apply { b = 0.25 }.a()
        else -> z0.a_2().apply {
            this.a_3 = n.m_2.m(t3.a_2.K(app.cacheDir))
            c = 0.0
            // 50L keeps the product in Long: 50 × 1024 × 1024 = 52,428,800.
            f = 50L * 1024 * 1024
        }.a()
    }
}
