/*
 * Routes UI callbacks for the friends, home, streak and navigation screens through one
 * two-argument function type. The constructor's `kind` picks a branch, and that branch casts
 * `owner`, `target` and the call arguments to the types it needs, so a mismatched pairing throws
 * ClassCastException when the callback runs. The two challenge-claim branches share a pattern:
 * they record where the tap happened in a map keyed by id, then hand the claim to a view model.
 */
package app.friends

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import app.account.callbacks.UiActionLambda
import app.home.ClaimChallengeIntent
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.Challenge
import com.zalritec.khelwala.domain.repository.StreakMilestone
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import com.zalritec.khelwala.feature.home.HomeViewModel
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.intent
import streak.ui.claimMilestone

// Several two-argument callbacks sharing one class; `kind` selects the behaviour.
class ScreenLambda(
    private val kind: Int,
    private val owner: Any,
    private val target: Any,
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            // The call arguments are ignored here; the button's click is another shared lambda,
            // UiActionLambda kind 5, holding the same view model and state.
            0 -> IconButton(
                onClick = UiActionLambda(5, owner as FriendsViewModel, target as MutableState<*>),
                content = FriendsScreenSingletons.actionIcon,
            )

            1 -> {
                // The tap origin is written into the id-keyed map before the claim intent is
                // queued, and a repeat claim of the same id overwrites the earlier offset.
                val challenge = p1 as Challenge
                val origin = p2 as androidx.compose.ui.geometry.Offset
                @Suppress("UNCHECKED_CAST")
                (owner as MutableMap<String, androidx.compose.ui.geometry.Offset>)[challenge.id] = origin
                val viewModel = target as HomeViewModel
                viewModel.intent(transformer = ClaimChallengeIntent(challenge, viewModel))
            }

            // Same shape as kind 1, but for streak milestones, with the map write and the claim
            // handed to claimMilestone.
            2 -> claimMilestone(owner as MutableMap<String, androidx.compose.ui.geometry.Offset>, target as StreakViewModel, p1 as StreakMilestone, p2 as androidx.compose.ui.geometry.Offset)

            // Kind 3 has no branch of its own, so it and every other value besides 0, 1, 2 and 4
            // land in the navigation branch below.
            4 -> (owner as DialogNavigator.Destination).content(target as NavBackStackEntry)
            else -> ((owner as NavBackStackEntry).destination as ComposeNavigator.Destination).content(
                target as AnimatedContentScope,
                owner,
            )
        }
    }
}
