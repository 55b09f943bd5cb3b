package streak.ui

import app.navigation.NavAction
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/** Runs [GoalRow] again with the same arguments when its scope is recomposed. */
class GoalRowRecomposeBlock(
    val progress: Int,
    val target: Int,
    val onClick: NavAction,
    val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changedFlags: Int) {
        // Setting the lowest bit forces this call to run rather than be skipped.
        val flags = updateChangedFlags(changed or 1)
        GoalRow(progress, target, onClick, composer, flags)
    }
}
