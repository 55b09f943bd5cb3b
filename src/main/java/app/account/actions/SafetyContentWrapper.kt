/*
 * Lets one class stand in for six different composables. The mode picks the target, and the
 * captured first, second and third values are cast to that target's parameter types when it is
 * drawn. The flag is passed through unchanged in every mode, though its position in the argument
 * list differs.
 */
package app.account.actions

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.difficulty.PassAndPlaySheet
import app.update.OnboardingAction
import app.update.UpdateManifest
import seats.SeatRange
import matchsearch.MatchmakingUi
import rating.Elo
import streak.ui.BuddyClickAction
import streak.ui.incomingRow
import streak.ui.milestonesCard
import app.friends.ScreenLambda
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.domain.repository.Streak
import banner.updateBanner

/**
 * Redraws one of several composables that take a value, a flag and two
 * further arguments, with the captured values.
 *
 *   mode 0: [DiceColors.toggleRow]
 *   mode 1: [PassAndPlaySheet]
 *   mode 2: [incomingRow]
 *   mode 3: [milestonesCard]
 *   mode 4: [MatchmakingUi.searchStatus]
 *   other:  [updateBanner]
 */
internal class SafetyContentWrapper(
    private val mode: Int,
    private val first: Any?,
    private val flag: Boolean,
    private val second: Any?,
    private val third: Any?,
) {
    @Composable
    operator fun invoke() {
        // Any mode outside 0 to 4 falls to the update banner. A captured value whose runtime class
        // does not match the mode's cast throws ClassCastException during composition.
        when (mode) {
            0 -> DiceColors.toggleRow(
                first as String, flag, second as (Any?) -> Unit, third as () -> Unit)
            // Mode 1 passes third before second, so here third is the no-argument callback and
            // second the one-argument one, the reverse of mode 0.
            1 -> PassAndPlaySheet(
                first as SeatRange, flag, third as () -> Unit, second as (Any?) -> Unit)
            2 -> incomingRow(
                first as Buddy, flag, second as Elo, third as BuddyClickAction)
            // In mode 3 the flag moves to third position, and second must be a set of strings.
            3 -> milestonesCard(
                first as Streak, second as Set<String>, flag, third as ScreenLambda)
            4 -> MatchmakingUi.searchStatus(
                first as String, flag, second as Modifier, third as String)
            else -> updateBanner(
                first as UpdateManifest, flag, second as OnboardingAction, third as () -> Unit)
        }
    }
}
