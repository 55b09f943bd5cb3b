/*
 * Root navigation composable: it reads view model and shared flows for login, guest, readiness,
 * update, locale and pending routes, and turns their changes into navigation calls through
 * LaunchedEffect blocks. A splash is shown until the view model reports ready. After that, a
 * Scaffold hosts the bottom bar and the main content, and both share one nav controller. That
 * controller is rebuilt under a new key when a locale restore route arrives, and the start
 * destination is chosen again for the new controller.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.events.GameInvites
import app.events.NotificationRoutes
import app.game2.OfflineRooms
import logging.Logger
import app.notification.inbox.NotificationInbox as NotificationStore
import app.ui.game.GameBackground as AppBackground
import app.ui.game.rememberReduceMotion as isReducedMotion
import app.helpers.ExitAppBottomSheet as ExitConfirmDialog
import app.ui.dialogs.NotificationPermissionRequest
import app.helpers.AppUpdateHost as UpdatePromptDialog
import app.ui.theme.ScaffoldBackground
import app.update.UpdateType
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.GameActivity
import com.zalritec.khelwala.core.model.AIGameResult
import com.zalritec.khelwala.navigation.NavigationViewModel
import com.zalritec.khelwala.notification.NotificationViewModel
import org.json.JSONArray
import org.json.JSONObject

// Routes on which the bottom bar is shown.
val mainRoutes = listOf("home", "friends", "account")

@Composable
fun navHost(
    navigationViewModel: NavigationViewModel = viewModel(),
    notificationViewModel: NotificationViewModel = viewModel()
) {
    // The false defaults count as signed out and not a guest until the flows emit, so the redirect
    // effects below stay idle at first.
    val isLoggedIn = navigationViewModel.isLoggedIn.collectAsState(false)
    val isGuest = navigationViewModel.isGuest.collectAsState(false)
    val isReady = navigationViewModel.isReady.collectAsState()
    val pendingFriendRequests = navigationViewModel.pendingFriendRequests.collectAsState()
    val notificationRoute = NotificationRoutes.pendingRoute.collectAsState()
    val errorMessage = navigationViewModel.errorMessage.collectAsState()
    val updateState = navigationViewModel.updateState.collectAsState()
    // Any update type other than NONE counts as required, and MainContent receives this flag.
    val updateRequired = updateState.value.updateType != UpdateType.NONE
    UpdatePromptDialog(
        updateState.value,
        { navigationViewModel.onUpdatePromptHandled() }
    )
    val localeRestoreRoute = navigationViewModel.localeRestoreRoute.collectAsState()
    val notificationState = notificationViewModel.state.collectAsState()
    val restoreRoute = localeRestoreRoute.value
    // A fresh key recreates the nav controller after a language change.
    val localeKeyHolder = remember { arrayOf("default") }
    // Runs only when restoreRoute changes. For example, null to "account" sets a key such as
    // "locale_change_<millis>". A later change back to null keeps that key.
    remember(restoreRoute) {
        if (restoreRoute != null) localeKeyHolder[0] = "locale_change_${System.currentTimeMillis()}"
    }
    val localeKey = localeKeyHolder[0]
    // A new localeKey drops the remembered controller and its back stack, so the nav graph starts
    // again from the recomputed start destination.
    val navController = key(localeKey) { rememberNavController() }
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    LaunchedEffect(notificationRoute.value, isReady.value, isLoggedIn.value, currentRoute) {
        val route = notificationRoute.value
        // Waits for readiness, login and a resolved current route, and skips the navigation when
        // that route is already on screen.
        if (route != null && isReady.value && isLoggedIn.value && currentRoute != null && route != currentRoute) {
            navController.navigate(route)
            // Consumed once opened, so leaving the screen doesn't open it again.
            NotificationRoutes.pendingRoute.value = null
        }
    }
    val storeContext = LocalContext.current
    // Keyed on Unit, so the inbox is initialised once while navHost stays in composition.
    remember(
        key1 = Unit,
        calculation = { NotificationStore.init(storeContext) }
    )
    // Recounted on each inbox emission, for example three items with one read gives 2.
    val unreadCount = NotificationStore.items.collectAsState()
        .value
        .count { !it.isRead }
    val refreshRequested = GameInvites.refreshRequested.collectAsState()
    // The flag is not reset here. The effect reruns only when the value changes, so a second true
    // in a row does not refresh again.
    LaunchedEffect(refreshRequested.value) {
        if (refreshRequested.value) {
            navigationViewModel.onRefreshRequested()
        }
    }
    val deepLink = DeepLinkState.pendingLink.collectAsState()
    val deepLinkContext = LocalContext.current
    LaunchedEffect(deepLink.value, isReady.value, isLoggedIn.value, isGuest.value, currentRoute) {
        val link = deepLink.value
        // Deep links also require a non-guest account. Guests keep the link pending until these
        // conditions hold.
        if (link != null && isReady.value && isLoggedIn.value && !isGuest.value && currentRoute != null && link != currentRoute) {
            DeepLinkState.open(deepLinkContext, navController, link)
        }
    }
    val pendingInvite = GameInvites.pendingInvite.collectAsState()
    LaunchedEffect(pendingInvite.value, isReady.value, isLoggedIn.value, currentRoute) {
        val invite = pendingInvite.value
        if (invite != null && isReady.value && isLoggedIn.value && currentRoute != null && invite != currentRoute) {
            navController.navigate(invite)
            // Consumed once opened, so leaving the lobby doesn't open it again.
            GameInvites.roomLobby.value = null
        }
    }
    // Defaults to true so the prompt is not shown before the stored value loads.
    val notificationPermissionAsked = navigationViewModel.notificationPermissionAsked.collectAsState(true)
    val permissionContext = LocalContext.current
    // The prompt appears only on the friends screen or a route starting with "create_room".
    if (isLoggedIn.value
        && !notificationPermissionAsked.value
        && currentRoute != null
        && (currentRoute == "friends" || currentRoute.startsWith("create_room"))) {
        // The runtime notification permission exists from API 33. A result other than 0
        // (PERMISSION_GRANTED) means it has not been granted yet.
        if (Build.VERSION.SDK_INT >= 33
            && ContextCompat.checkSelfPermission(permissionContext, "android.permission.POST_NOTIFICATIONS") != 0) {
            NotificationPermissionRequest { navigationViewModel.onNotificationPermissionAsked() }
        }
    }
    // Remembers the previous login value so the effect below can detect a sign-out transition.
    val wasLoggedIn = remember(
        calculation = { mutableStateOf(false) }
    )
    val showExitDialog = remember(
        calculation = { mutableStateOf(false) }
    )
    val activity = LocalContext.current.let { it as? Activity }

    // Only when ready, so the initial false before loading is not recorded. A true to false change
    // navigates to login. The recorded value is then updated.
    LaunchedEffect(isLoggedIn.value, isReady.value) {
        if (isReady.value) {
            // Send the user back to login after signing out.
            if (wasLoggedIn.value && !isLoggedIn.value) {
                navController.navigate("login")
            }
            wasLoggedIn.value = isLoggedIn.value
        }
    }
    // Routes a guest may not stay on. Landing on one while logged in as a guest sends the user
    // home.
    val guestRestrictedRoutes = remember(
        calculation = {
            setOf(
                "friends",
                "history",
                "account",
                "leaderboard",
                ProfileEditRoute.route,
                StatsRoute.route,
                AchievementsRoute.route,
                "streak_goal"
            )
        }
    )

    LaunchedEffect(currentRoute, isGuest.value, isLoggedIn.value) {
        if (isLoggedIn.value && isGuest.value && currentRoute in guestRestrictedRoutes) {
            navController.navigate("home")
        }
    }
    // Reports to the view model each time a non-null restore route arrives.
    LaunchedEffect(localeRestoreRoute.value) {
        if (localeRestoreRoute.value != null) {
            navigationViewModel.onLocaleRestored()
        }
    }
    // Refreshes notifications whenever the user becomes both ready and logged in, including after
    // a new sign-in.
    LaunchedEffect(isLoggedIn.value, isReady.value) {
        if (isReady.value && isLoggedIn.value) {
            notificationViewModel.refresh()
        }
    }

    // The effects declared above are already registered, so they keep running while the splash is
    // shown.
    if (!isReady.value) {
        splashScreen(null)
        return
    }

    // Computed once per localeKey, so later login changes do not move the start destination. The
    // initialized flag also counts as signed in. For example, restoreRoute "account" with a user
    // signed in gives "account", while no sign-in gives "login".
    val startDestination = remember(localeKey) {
        val signedIn = isLoggedIn.value || navigationViewModel.initialized
        if (restoreRoute != null && signedIn) {
            restoreRoute
        } else if (signedIn) {
            "home"
        } else {
            "login"
        }
    }
    // Back is intercepted only on home, where it opens the exit dialog. Other routes keep normal
    // back navigation.
    BackHandler(listOf("home").contains(currentRoute)) { showExitDialog.value = true }
    ExitConfirmDialog(
        showExitDialog.value,
        { showExitDialog.value = false },
        {
            showExitDialog.value = false
            // When the context is not an Activity, the dialog only closes.
            activity?.finish()
        }
    )
    val reducedMotion = isReducedMotion()
    // The bottom bar is shown only for home, friends and account.
    val showBottomBar = mainRoutes.contains(currentRoute)
    val onboarding = navigationViewModel.onboardingFlow.collectAsState(null)
    val userProfile = navigationViewModel.userProfile.collectAsState(null)
    Scaffold(
        bottomBar = {
            MainBottomBar(
                showBottomBar,
                currentRoute,
                errorMessage,
                onboarding,
                userProfile,
                pendingFriendRequests,
                navController
            )
        },
        containerColor = ScaffoldBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        content = { padding ->
            MainContent(
                padding,
                notificationState,
                notificationViewModel,
                navController,
                startDestination,
                reducedMotion,
                navigationViewModel,
                updateRequired,
                unreadCount,
                updateState
            )
        }
    )
}

/**
 * The logo scale starts at 0.7 and animates to 1 once. With reduced motion it starts at 1 and
 * never animates. The reduced-motion value is read only when the Animatable is first remembered.
 */
@Composable
fun splashScreen(message: String?) {
    val reducedMotion = isReducedMotion()
    val scale = remember { Animatable(if (reducedMotion) 1f else 0.7f) }
    LaunchedEffect(Unit) {
        if (!reducedMotion) {
            scale.animateTo(1f)
        }
    }
    AppBackground(Modifier.fillMaxSize(), true) {
        SplashContent(message, scale)
    }
}

@Composable
fun choiceScreen(choice: StartMode, onPrimaryClick: () -> Unit, onSecondaryClick: () -> Unit) {
    // GUEST and CREATE_PROFILE are passed to the content as busy, and every other mode is not.
    val busy = choice == StartMode.GUEST || choice == StartMode.CREATE_PROFILE
    AppBackground(Modifier.fillMaxSize(), true) {
        StartChoiceContent(busy, choice, onPrimaryClick, onSecondaryClick)
    }
}

