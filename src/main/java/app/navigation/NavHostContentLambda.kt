/*
 * Supplies the composable content for routes. The id picks a branch, and each branch casts first
 * to NavHostController and second to NavigationViewModel. It then builds action objects from these
 * and passes them to one screen. The startup branch keeps the current status as a saved String and
 * starts a collector once that fills it. It also starts an effect that re-runs on each status
 * change, then shows a loading, issue or choice screen depending on the status. Any id without a
 * branch shows nothing.
 */
package app.navigation

import actions.StateUpdateAction
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.LocalOwnersProvider
import com.zalritec.khelwala.navigation.NavigationViewModel
import app.navigation.NavDispatchLambda as ViewModelNavAction
import matchsearch.CreateRoomScreen
import matchsearch.MatchSearchScreen
import app.notification.inbox.NotificationInboxScreen as NavActionScreen

/**
 * Content of the composable routes; [id] selects the route, [first] and [second]
 * hold what that route captured.
 */
class NavHostContentLambda(private val id: Int, private val first: Any?, private val second: Any?) {

    /**
     * Fixes id 3, the startup route, and puts the controller in first and the model in second,
     * which matches the casts in each branch.
     */
    constructor(model: NavigationViewModel, navController: NavHostController) : this(3, navController, model)

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        when (id) {
            0 -> {
                val context = LocalContext.current
                val coroutineScope = rememberCoroutineScope()
                // Arguments can be null, so each value has a fallback: roomId and inviteFriendId
                // stay null, players becomes 0, link becomes false and game becomes "ludo".
                val roomId = backStackEntry.arguments?.getString("roomId")
                val inviteFriendId = backStackEntry.arguments?.getString("inviteFriendId")
                val players = backStackEntry.arguments?.getInt("players") ?: 0
                val link = backStackEntry.arguments?.getBoolean("link") ?: false
                val game = backStackEntry.arguments?.getString("game") ?: "ludo"
                val viewModel = second as NavigationViewModel
                val navController = first as NavHostController
                // A missing inviteFriendId is passed on as an empty string, while roomId may still
                // be null.
                CreateRoomScreen(
                    CreateRoomAction(navController, coroutineScope, viewModel, context),
                    NavControllerAction(navController, 1),
                    game,
                    roomId,
                    inviteFriendId ?: "",
                    players,
                    link,
                    NavControllerAction(navController, 2),
                )
            }
            1 -> {
                val navController = first as NavHostController
                val backAction = NavControllerAction(navController, 6)
                val viewModel = second as NavigationViewModel
                // The notification inbox receives a back action plus a view-model action built
                // with code 19 for the same controller.
                NavActionScreen(backAction, ViewModelNavAction(19, viewModel, navController))
            }
            2 -> {
                val context = LocalContext.current
                val coroutineScope = rememberCoroutineScope()
                val viewModel = second as NavigationViewModel
                val navController = first as NavHostController
                MatchSearchScreen(
                    MatchSearchAction(navController, coroutineScope, viewModel, context),
                    NavControllerAction(navController, 12),
                    MatchSearchNavAction(navController),
                )
            }
            3 -> {
                val context = LocalContext.current
                // Holds the name of the current startup status, null while none is known
                val state = rememberSaveable { mutableStateOf<String?>(null) }
                val value = state.value
                val status = if (value != null) StartupStatus.valueOf(value) else null
                val viewModel = second as NavigationViewModel
                // Keyed on Unit, so the collector starts once when this content enters composition
                // and is not restarted on recomposition.
                LaunchedEffect(Unit, StartupStatusCollector(viewModel, state, null))
                val navController = first as NavHostController
                // Keyed on status, so the effect is cancelled and started again every time the
                // status changes, including back to null.
                LaunchedEffect(status, StartupStatusEffect(status, viewModel, context, navController, null))
                when (status) {
                    null -> StartupLoading(null)
                    StartupStatus.OFFLINE, StartupStatus.UPDATE_REQUIRED, StartupStatus.MAINTENANCE -> {
                        // remember(state) keeps the same action objects across recompositions for
                        // as long as the state holder does not change.
                        val firstAction = remember(state) { StateUpdateAction(state, 10) }
                        val secondAction = remember(state) { StateUpdateAction(state, 11) }
                        StartupIssueScreen(status, firstAction, secondAction)
                    }
                    // While connecting, the loading view shows a string resource; with no status
                    // yet it is given null instead.
                    StartupStatus.CONNECTING -> StartupLoading(stringResource(2131690184))
                    else -> StartChoice(viewModel, navController)
                }
            }
            // Ids 4 and up were NavHost's own entry content (library code), moved to NavHostEntryContent.kt.
            else -> Unit
        }
    }
}
