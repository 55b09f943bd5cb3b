/*
 * Routes a key tap: 'S' calls onClear, and every other character goes to onKey.
 */
package mind.ui

class KeypadKeyHandler(private val key: Char, private val onClear: Function0<Unit>, private val onKey: Function1<Char, Unit>) : Function0<Unit> {
    override fun `invoke`() {
        if (key == 'S') onClear() else onKey(key)
    }
}
