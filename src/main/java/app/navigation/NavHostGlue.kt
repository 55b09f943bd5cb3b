/*
 * Glue between the app's navigation graph and its screens. MainBottomBar and MainContent take the
 * host's state and hand it on to NavHostTransition and NavHostScaffoldContent. AccountTabIcon
 * draws the account tab from an avatar string. The composable overloads register each content
 * class as a destination and wrap it in WithAppViewModels. That wrapper swaps in a view model
 * store owner, so screens that call a plain viewModel() get view models built by Hilt and scoped
 * to their back stack entry.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.notification.NotificationUiState
import app.quest.ChallengeItemContent
import app.ui.theme.Dimens
import coil.compose.AsyncImage
import com.zalritec.khelwala.navigation.NavigationViewModel
import com.zalritec.khelwala.notification.NotificationViewModel
import util.AvatarUtils
import com.zalritec.khelwala.core.network.di.NetworkModule
import androidx.navigation.compose.composable as composableRoute
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.HiltViewModelFactory
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

// The navigation host's pieces under the names navHost and the graph call them by.

/** The bottom bar (NavHostTransition): the account tab shows the player's name and avatar. */
@Composable
internal fun MainBottomBar(
    visible: Boolean,
    route: String?,
    errorMessage: State<String?>,
    playerName: State<String?>,
    avatar: State<String?>,
    friendRequests: State<Int>,
    navController: NavHostController,
) {
    // Each State is turned into a derived non-null string, so a null name, error or avatar reaches
    // the bar as "". The remember is keyed on the State object itself, so passing a new State
    // instance rebuilds the derived state.
    val title = remember(playerName) { derivedStateOf { playerName.value.orEmpty() } }
    val subtitle = remember(errorMessage) { derivedStateOf { errorMessage.value.orEmpty() } }
    val image = remember(avatar) { derivedStateOf { avatar.value.orEmpty() } }
    // A null route is passed on as the empty string.
    NavHostTransition(visible, route.orEmpty(), title, subtitle, image, friendRequests, navController)
}

/** The screen body below the bars (NavHostScaffoldContent). */
@Composable
internal fun MainContent(
    padding: PaddingValues,
    notificationState: State<NotificationUiState>,
    notificationViewModel: NotificationViewModel,
    navController: NavHostController,
    startDestination: String,
    reducedMotion: Boolean,
    navigationViewModel: NavigationViewModel,
    updateRequired: Boolean,
    unreadCount: Int,
    updateState: State<*>,
) {
    // NavHostScaffoldContent returns a function of the scaffold padding built from the nine
    // values, and that function is called at once with this padding.
    NavHostScaffoldContent(
        notificationState, notificationViewModel, navController, startDestination, reducedMotion,
        navigationViewModel, updateRequired, unreadCount, updateState,
    )(padding)
}

/** The account tab's icon: the player's avatar, or a person in the tab's colour. */
@Composable
internal fun AccountTabIcon(title: String, subtitle: String, image: String, tint: Color) {
    // The avatar string and the network base URL go through AvatarUtils.resolveUrl. A null result
    // selects the person icon in the else branch.
    val url = AvatarUtils.resolveUrl(image, NetworkModule.baseUrl)
    if (url != null) {
        // The loaded avatar is clipped to a circle and uses the title as its content description.
        AsyncImage(
            model = url,
            contentDescription = title,
            modifier = Modifier.size(Dimens.tabIconSize).clip(CircleShape),
        )
    } else {
        // The fallback icon is decorative, so it has no content description, and it takes the
        // tab's tint colour.
        Icon(Icons.Rounded.Person, contentDescription = null, modifier = Modifier.size(Dimens.tabIconSize), tint = tint)
    }
}

// The graph's content classes are plain classes with an invoke of the entry, not function types: each
// destination registers its class through these.

internal fun NavGraphBuilder.composable(route: String, arguments: List<NamedNavArgument> = emptyList(), content: NavHostContentLambda) =
    composableRoute(route, arguments) { entry -> WithAppViewModels(entry) { content(this, entry) } }

/**
 * One overload exists per content class, and the class of the content argument picks the overload.
 * Each calls the content with the animated scope as receiver and the entry.
 */
internal fun NavGraphBuilder.composable(route: String, arguments: List<NamedNavArgument> = emptyList(), content: NavHostContent2) =
    composableRoute(route, arguments) { entry -> WithAppViewModels(entry) { content.invoke(this, entry) } }

internal fun NavGraphBuilder.composable(route: String, arguments: List<NamedNavArgument> = emptyList(), content: HomeComposable) =
    composableRoute(route, arguments) { entry -> WithAppViewModels(entry) { content(this, entry) } }

internal fun NavGraphBuilder.composable(route: String, arguments: List<NamedNavArgument> = emptyList(), content: GameRouteContent) =
    composableRoute(route, arguments) { entry -> WithAppViewModels(entry) { content(this, entry) } }

internal fun NavGraphBuilder.composable(route: String, arguments: List<NamedNavArgument> = emptyList(), content: GameTypeRouteContent) =
    composableRoute(route, arguments) { entry -> WithAppViewModels(entry) { content(this, entry) } }

internal fun NavGraphBuilder.composable(route: String, arguments: List<NamedNavArgument> = emptyList(), content: ChallengeItemContent) =
    composableRoute(route, arguments) { entry -> WithAppViewModels(entry) { content(this, entry) } }

/**
 * A destination's content, whose screens call a plain viewModel() (hiltViewModel() inlined): the entry's view models are
 * built through Hilt's factory, so the app's view models get their component's arguments.
 */
@Composable
private fun WithAppViewModels(entry: NavBackStackEntry, content: @Composable () -> Unit) {
    // The Hilt factory is made from the current context and the entry. The remembered owner keeps
    // the factory from the composition in which it was created.
    val factory = HiltViewModelFactory(LocalContext.current, entry)
    // The owner is rebuilt only when the entry changes. Its ViewModelStore is delegated to the
    // entry, so view models last as long as that entry.
    val owner = remember(entry) {
        object : ViewModelStoreOwner by entry, HasDefaultViewModelProviderFactory {
            /**
             * A viewModel() call without an explicit factory uses this default, so it is served by
             * Hilt.
             */
            override val defaultViewModelProviderFactory get() = factory
            /**
             * Creation extras come from the entry, so its arguments stay available to the view
             * models it creates.
             */
            override val defaultViewModelCreationExtras get() = entry.defaultViewModelCreationExtras
        }
    }
    // The substitute owner is provided only inside this destination's content.
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}
