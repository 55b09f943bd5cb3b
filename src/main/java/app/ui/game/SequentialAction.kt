package app.ui.game

// Все варианты делают одно и то же: сначала first, затем second.
class SequentialAction(private val first: () -> Unit, private val second: () -> Unit, private val index: Int) : () -> Unit {
    /**
     * second runs only after first returns. If first throws, second is skipped.
     */
    override fun invoke() {
        first()
        second()
    }
}
