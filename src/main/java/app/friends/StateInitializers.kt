/*
 * Holds state factories that make a new state on each call, starting at an empty string, 0 or 2,
 * so callers never share one instance.
 */
package app.friends

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

object StateInitializers {
    val emptyTextState: () -> MutableState<String> = { mutableStateOf("") }
    val zeroIntState: () -> MutableIntState = { mutableIntStateOf(0) }
    val twoIntState: () -> MutableIntState = { mutableIntStateOf(2) }
}
