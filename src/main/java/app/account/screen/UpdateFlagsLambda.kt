/*
 * Picks one of two screens by kind and casts the generic constructor slots to that screen's
 * parameters. Kind 0 draws AccountScreen, where enabled means isLaunchedFromLearn and type is the
 * back action. Any other kind draws LandingContent, where enabled means isGuest and type is the
 * GameType. A slot holding the wrong type for the chosen kind fails its cast during composition.
 */
package app.account.screen

import androidx.compose.runtime.Composable
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.account.AccountViewModel

class UpdateFlagsLambda(
    private val kind: Int,
    private val enabled: Boolean,
    private val changedFlags: Int,
    private val type: Any,
    private val onConfirm: Any,
    private val onDismiss: Any,
    private val onSelect: Any,
    private val label: Any,
    private val viewModel: Any,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> AccountScreen(
                onBack = type as NavAction,
                onLeaderboard = onConfirm as Action,
                onGuestUpgrade = onDismiss as Action,
                onPlayerCard = onSelect as Action,
                isLaunchedFromLearn = enabled,
                forcedTabKey = label as String?,
                viewModel = viewModel as AccountViewModel?,
            )

            else -> LandingContent(
                game = type as GameType,
                isGuest = enabled,
                onSignIn = onConfirm as NavAction,
                onProfile = onDismiss as GameLaunchAction,
                onLeaderboard = onSelect as GameLaunchAction,
                onRoom = label as GameLaunchAction,
                onAccount = viewModel as ScreenLambda,
            )
        }
    }
}
