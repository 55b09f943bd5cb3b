/*
 * Lays out the scaffold body as a column, padded by the scaffold's insets, with a notification
 * banner on top and a NavHost below it. The banner reads its value and dismissibility from the
 * notification UI state. It sends dismissal to dismissCurrent and clicks to a ClickHandler over
 * the same view model. The NavHost fills the rest of the height and starts at the given route. Its
 * four transitions come from remembered NavTransitionLambda objects, and NavHostGraphBuilder
 * builds its graph from the navigation view model, controller, showNavigation, tabIndex and
 * session state.
 */
package app.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.account.callbacks.BannerNotification as NotificationBanner
import app.handlers.ClickHandler
import app.notification.NotificationUiState
import app.navigation.NavTransitionLambda as GameActionLambda
import com.zalritec.khelwala.navigation.NavigationViewModel
import com.zalritec.khelwala.notification.NotificationViewModel

internal class NavHostScaffoldContent(
    private val uiState: State<NotificationUiState>,
    private val notificationViewModel: NotificationViewModel,
    private val navController: NavHostController,
    private val route: String,
    private val enabled: Boolean,
    private val navigationViewModel: NavigationViewModel,
    private val showNavigation: Boolean,
    private val tabIndex: Int,
    private val sessionState: State<*>
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top
        ) {
            // Reading uiState.value here subscribes this composable, so a new banner or
            // dismissible value recomposes the column.
            val banner = uiState.value.banner
            val dismissible = uiState.value.dismissible
            NotificationBanner(
                banner,
                dismissible,
                notificationViewModel::dismissCurrent,
                ClickHandler(notificationViewModel, 29),
                Modifier
            )
            // weight(1f) gives the NavHost all the height the banner leaves in the Column.
            Box(modifier = Modifier.weight(1f)) {
                val enabled = this@NavHostScaffoldContent.enabled
                // Each transition object is remembered with enabled as its key, so all four are
                // rebuilt only when enabled changes. Kinds 8 to 11 feed enter, exit, pop-enter and
                // pop-exit, in that order.
                val onOne = remember(enabled) { GameActionLambda(enabled, 8) }
                val onTwo = remember(enabled) { GameActionLambda(enabled, 9) }
                val onThree = remember(enabled) { GameActionLambda(enabled, 10) }
                val onFour = remember(enabled) { GameActionLambda(enabled, 11) }
                val navState = this@NavHostScaffoldContent.navController
                val navigationViewModel = this@NavHostScaffoldContent.navigationViewModel
                val showNavigation = this@NavHostScaffoldContent.showNavigation
                val tabIndex = this@NavHostScaffoldContent.tabIndex
                val sessionState = this@NavHostScaffoldContent.sessionState

                NavHost(
                    navController = navState,
                    startDestination = route,
                    modifier = Modifier.fillMaxSize(),
                    enterTransition = { onOne(this) as EnterTransition },
                    exitTransition = { onTwo(this) as ExitTransition },
                    popEnterTransition = { onThree(this) as EnterTransition },
                    popExitTransition = { onFour(this) as ExitTransition },
                    builder = NavHostGraphBuilder(navigationViewModel, navState, showNavigation, tabIndex, sessionState)
                )
            }
        }
    }
}
