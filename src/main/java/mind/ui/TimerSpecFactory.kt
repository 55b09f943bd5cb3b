package mind.ui

import e4.D_2
import e4.E_2
import java.util.concurrent.TimeUnit

internal class TimerSpecFactory(private val kind: Int) : Function0<Any?> {
    /**
     * Kind 2 builds an E_2 from 10 s, 0 ms and 20 s settings; other kinds give Unit.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> E_2(D_2().apply { a(10L, TimeUnit.SECONDS); c(0L, TimeUnit.MILLISECONDS); b(20L, TimeUnit.SECONDS) })
    }

    companion object {
        val ZERO = TimerSpecFactory(0)
        val ONE = TimerSpecFactory(1)
        val TIMEOUT = TimerSpecFactory(2)
    }
}
