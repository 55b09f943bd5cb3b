package app.bot

import app.dispatch.DispatchThreadFactory
import java.util.concurrent.Executors

/**
 * Used as a lazy initializer: kind 0 yields the four-colour list, any other kind a single-thread
 * executor.
 */
class LazyProvider(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> listOf(Avatar.COLORS[0], Avatar.COLORS[4], Avatar.COLORS[2], Avatar.COLORS[3])
        else -> Executors.newSingleThreadExecutor(DispatchThreadFactory(1))
    }

    companion object {
        /** Builds a list of four of the [Avatar.COLORS]. */
        val PALETTE = LazyProvider(0)
        /** Builds a single-thread executor. */
        val EXECUTOR = LazyProvider(1)
    }
}
