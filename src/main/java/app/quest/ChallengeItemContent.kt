package app.quest

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.account.screen.AccountScreen
import app.navigation.NavAction
import app.navigation.NavigationActions
import com.zalritec.khelwala.navigation.NavigationViewModel

/**
 * The account route's content: AccountScreen with its moves (NavAction 9 to login after signing
 * out, 10 to history, 11 to the leaderboard) and the update alerts' row, which checks for an update
 * (NavigationActions 0) or, with alerts on ([alertsOn]), stops checking (1).
 */
internal class ChallengeItemContent(
    private val navController: NavHostController,
    private val viewModel: NavigationViewModel,
    private val userState: State<*>,
    private val alertsOn: Boolean,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AccountScreen(
            NavAction(navController, 9),
            NavAction(navController, 10),
            NavAction(navController, 11),
            NavigationActions(viewModel, if (alertsOn) 1 else 0),
            alertsOn,
            APP_VERSION,
        )
    }

    private companion object {
        /** The installed version, as the update check compares it (AppUpdateCheck). */
        const val APP_VERSION = "0.5.1"
    }
}
