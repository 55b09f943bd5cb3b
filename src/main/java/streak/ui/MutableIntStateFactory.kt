/*
 * Supplies fresh integer state holders, each starting at zero.
 */
package streak.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal val zeroIntState: () -> MutableIntState = { mutableIntStateOf(0) }
