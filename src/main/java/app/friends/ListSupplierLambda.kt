/*
 * Supplies a value by kind. Kind 0 gives new state holding the first Option's game id, kinds 1 and
 * 2 the list, and others an iterator.
 */
package app.friends

import androidx.compose.runtime.mutableStateOf

internal class ListSupplierLambda(val list: List<Any?>, val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> mutableStateOf((list.first() as Option).game.id)
            1 -> list
            2 -> list
            else -> list.iterator()
        }
    }
}
