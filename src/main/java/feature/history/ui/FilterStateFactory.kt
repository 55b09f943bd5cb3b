/*
 * Makes new MutableState<String?> holders on demand. nullState starts at null and allState starts
 * at "ALL". Each invoke returns a fresh, unshared state.
 */
package feature.history.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private enum class FilterStateFactory : () -> MutableState<String?> {
    nullState,
    allState,
    ;

    override fun invoke(): MutableState<String?> {
        return when (this) {
            nullState -> mutableStateOf<String?>(null)
            allState -> mutableStateOf<String?>("ALL")
        }
    }
}
