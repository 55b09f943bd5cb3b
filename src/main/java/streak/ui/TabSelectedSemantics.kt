package streak.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

/** Marks the tab as selected in semantics when it is the current one. */
internal fun Modifier.tabSelectedSemantics(selectedIndex: Int, tabIndex: Int) =
    semantics { selected = tabIndex == selectedIndex }
