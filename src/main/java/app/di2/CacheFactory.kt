/*
 * Produces a Coil cache per call: kind 0 gives a memory cache, any other value gives a disk cache,
 * and callers must cast the Any result.
 */
package app.di2

import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.zalritec.khelwala.KhelWalaApp

/** Builds one of two cache configurations, chosen by [kind]. */
internal class CacheFactory(private val app: KhelWalaApp, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> MemoryCache.Builder(app).maxSizePercent(0.25).build()
        else -> DiskCache.Builder().apply {
            directory(app.cacheDir.resolve("image_cache"))
            maxSizePercent(0.0)
            // This fixed cap is 50 × 1024 × 1024 = 52,428,800 bytes.
            maxSizeBytes(50L * 1024 * 1024)
        }.build()
    }
}
