package app.navigation

import androidx.compose.runtime.mutableStateOf

/**
 * Initial-state factories: [emptyState] creates a state holding `null`,
 * [falseState] one holding `false`.
 */
internal class StateFactory(
    private val kind: Int,
) : () -> Any {
    /**
     * Each call builds a new state holder, so holders are never shared; any kind other than 0
     * holds false.
     */
    override fun invoke(): Any =
        when (kind) {
            0 -> mutableStateOf<Any?>(null)
            else -> mutableStateOf(false)
        }

    companion object {
        val emptyState = StateFactory(0)
        val falseState = StateFactory(1)
    }
}
