package app.navigation

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.GameBackground
import app.ui.game.KwSpinner
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.update.UpdateResult
import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The login route's start (NavHostContentLambda id 3): the server is checked, then either an issue
// is shown (offline, an update required, maintenance) or the start choice, whose buttons sign in by
// device (guestLoginFlow) and go on through ChoiceNavigationAction.

/** Where the start is; the login route keeps it by name. */
enum class StartupStatus { CONNECTING, OFFLINE, UPDATE_REQUIRED, MAINTENANCE, READY }

/**
 * Checks the server whenever the status is unknown: when the login route shows, and after the issue
 * screen's retry clears it.
 */
internal fun StartupStatusCollector(
    viewModel: NavigationViewModel,
    state: MutableState<String?>,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
): suspend CoroutineScope.() -> Unit = {
    snapshotFlow { state.value }.collect { if (it == null) state.value = checkStartup(viewModel, state).name }
}

/** Once the start is ready, a session that is already signed in goes home. */
internal fun StartupStatusEffect(
    status: StartupStatus?,
    viewModel: NavigationViewModel,
    @Suppress("UNUSED_PARAMETER") context: Context,
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
): suspend CoroutineScope.() -> Unit = {
    if (status == StartupStatus.READY && viewModel.isLoggedIn.first()) {
        @Suppress("UNCHECKED_CAST")
        navController.navigate("home", NavArgumentConfigurer.clearBackStackOptions as NavOptionsBuilder.() -> Unit)
    }
}

private suspend fun checkStartup(viewModel: NavigationViewModel, state: MutableState<String?>): StartupStatus {
    state.value = StartupStatus.CONNECTING.name
    val response = try {
        viewModel.settingsApi.getAppConfig()
    } catch (e: Exception) {
        return StartupStatus.OFFLINE
    }
    if (!response.success) return StartupStatus.MAINTENANCE
    checkAppUpdate(viewModel, false)
    return if (viewModel.updateState.value.result == UpdateResult.REQUIRED) StartupStatus.UPDATE_REQUIRED else StartupStatus.READY
}

/** The start's spinner, with [message] under it when there is one. */
@Composable
internal fun StartupLoading(message: String?) {
    GameBackground(Modifier.fillMaxSize(), true) {
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            KwSpinner(Modifier.size(Dimens.spinnerLarge))
            if (message != null) Text(message, color = AppColors.textSecondary, style = Typography.subtitle)
        }
    }
}

/** What stops the start, with a retry and a way on. */
@Composable
internal fun StartupIssueScreen(status: StartupStatus, onRetry: () -> Unit, onContinue: () -> Unit) {
    val title = when (status) {
        StartupStatus.OFFLINE -> R.string.startup_offline
        StartupStatus.UPDATE_REQUIRED -> R.string.startup_update_required
        else -> R.string.startup_maintenance
    }
    GameBackground(Modifier.fillMaxSize(), true) {
        Column(
            Modifier.align(Alignment.Center).fillMaxWidth().padding(horizontal = Spacing.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Spacing.buttonGap),
        ) {
            Text(stringResource(title), color = AppColors.textPrimary, style = Typography.title, textAlign = TextAlign.Center)
            ChunkyButton(text = stringResource(R.string.retry), onClick = onRetry, modifier = Modifier.fillMaxWidth())
            ChunkyButton(
                text = stringResource(R.string.startup_continue),
                onClick = onContinue,
                modifier = Modifier.fillMaxWidth(),
                style = ButtonStyle.Ghost,
            )
        }
    }
}

/**
 * The start choice: "play now" signs in by device and goes home; "create a profile" signs in and
 * goes to onboarding; a new account with no choice goes to onboarding too (ChoiceNavigationAction).
 */
@Composable
internal fun StartChoice(viewModel: NavigationViewModel, navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val mode = remember { mutableStateOf(StartMode.CHOOSE) }
    fun start(choice: StartMode) {
        if (mode.value != StartMode.CHOOSE) return
        mode.value = choice
        scope.launch { guestLoginFlow(viewModel, ChoiceNavigationAction(context, navController, choice)) }
    }
    choiceScreen(mode.value, { start(StartMode.GUEST) }, { start(StartMode.CREATE_PROFILE) })
}

/** The language is kept as chosen, once a device login succeeds (English unless one was chosen). */
internal fun onLocaleChanged(prefs: MutablePreferences) {
    val language = stringPreferencesKey("language")
    if (prefs[language] == null) prefs[language] = "en"
}
