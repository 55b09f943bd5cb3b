/*
 * Sets a Compose state to a value picked by an integer kind, so one small class can serve many
 * button or dialog callbacks. Kind 0 flips the current Boolean, and every other kind writes a
 * fixed true, false or null.
 */
package app.account.actions

import androidx.compose.runtime.MutableState

// Writes a fixed value (or the toggled one) into the state, depending on the kind.
class StateWriter(private val state: MutableState<Any?>, private val kind: Int) : () -> Unit {

    override fun invoke() {
        // True is written for kinds 4, 5, 6, 16, 19 and 26, and null for 9 to 13, 22 and 23. All
        // other kinds write false, including any kind outside 0..28. The null kinds need a state
        // that accepts null.
        when (kind) {
            // Throws if the state does not hold a Boolean, including when it holds null.
            0 -> state.value = !(state.value as Boolean)
            1 -> state.value = false as Any?
            2 -> state.value = false as Any?
            3 -> state.value = false as Any?
            4 -> state.value = true as Any?
            5 -> state.value = true as Any?
            6 -> state.value = true as Any?
            7 -> state.value = false as Any?
            8 -> state.value = false as Any?
            9 -> state.value = null as Any?
            10 -> state.value = null as Any?
            11 -> state.value = null as Any?
            12 -> state.value = null as Any?
            13 -> state.value = null as Any?
            14 -> state.value = false as Any?
            15 -> {
                // Kinds 15, 16 and 18 read app.chess.pieceValues before writing, but the value
                // they write does not depend on it.
                val pieceValues = app.chess.pieceValues
                state.value = false as Any?
            }
            16 -> {
                val pieceValues = app.chess.pieceValues
                state.value = true as Any?
            }
            17 -> state.value = false as Any?
            18 -> {
                val pieceValues = app.chess.pieceValues
                state.value = false as Any?
            }
            19 -> state.value = true as Any?
            20 -> state.value = false as Any?
            21 -> state.value = false as Any?
            22 -> state.value = null as Any?
            23 -> state.value = null as Any?
            24 -> state.value = false as Any?
            25 -> state.value = false as Any?
            26 -> state.value = true as Any?
            27 -> state.value = false as Any?
            28 -> state.value = false as Any?
            else -> state.value = false as Any?
        }
    }
}
