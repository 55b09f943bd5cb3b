/*
 * Builds the home destination inside composition. It gets the context, a coroutine scope, a Hilt
 * HomeViewModel and an activity-result launcher, then gives HomeScreen the navigator-based
 * callbacks, the stored flag and value, and the view model.
 */
package app.navigation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.actions.ScopedLaunchAction
import app.home.HomeResultCallback
import app.home.HomeScreen
import app.transaction.OnTransaction
import com.zalritec.khelwala.feature.home.HomeViewModel
import com.zalritec.khelwala.navigation.NavigationViewModel

class HomeComposable(
    private val screenFlag: Boolean,
    private val screenValue: Int,
    private val navigator: NavHostController,
    private val navigationViewModel: NavigationViewModel
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val context = LocalContext.current
        // rememberCoroutineScope ties the scope to this composition, so coroutines launched from
        // the callbacks are cancelled when home leaves composition.
        val coroutineScope = rememberCoroutineScope()
        val vm: HomeViewModel = hiltViewModel()

        // The launcher has to be registered here, during composition, before it can start an
        // activity. Its results go to HomeResultCallback, which holds the same vm that HomeScreen
        // receives.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeResultCallback(vm, 5))

        // Arguments are positional and must follow HomeScreen's parameter order. The two let
        // blocks wrap NavigatorAction in lambdas that take a String. NavigationActions with id 1
        // ends an update check with a manual result.
        HomeScreen(
            NavigatorAction(navigator, 4),
            OnTransaction(coroutineScope, context, navigationViewModel, launcher, 3),
            ScopedLaunchAction(coroutineScope, navigationViewModel, context),
            CollisionEvent(navigator, 18),
            NavigatorAction(navigator, 5).let { handler -> { roomId: String -> handler(roomId) } },
            NavigatorAction(navigator, 6).let { handler -> { gameId: String -> handler(gameId) } },
            screenFlag,
            NavigationActions(navigationViewModel, 1),
            screenValue,
            CollisionEvent(navigator, 19),
            CollisionEvent(navigator, 20),
            CollisionEvent(navigator, 16),
            CollisionEvent(navigator, 17),
            vm
        )
    }

}
