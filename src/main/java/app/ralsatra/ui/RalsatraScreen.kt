/*
 * Shows a spinner-only background while waiting for the view model to publish an intent factory,
 * then launches the game activity for a result. Each new uiState value restarts the effect. A
 * non-null factory is called with the current context, and the resulting intent goes through a
 * launcher whose result callback is RalsatraGameResult.
 */
package app.ralsatra.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.chess.NavAction
import app.chess.NavRouteHandler
import app.ui.game.GameBackground
import com.zalritec.khelwala.feature.games.ralsatra.RalsatraViewModel

@Composable
fun RalsatraScreen(
    onBack: NavAction,
    onNavigateToFriends: NavRouteHandler,
    viewModel: RalsatraViewModel = viewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // Kept with rememberSaveable so that a screen recreated with the same state does not launch
    // the game a second time.
    var showConfetti by rememberSaveable { mutableStateOf(false) }
    // The callback receives the back and friends navigation handlers plus the view model, so it
    // can act on the finished game.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        RalsatraGameResult(onNavigateToFriends, viewModel, onBack),
    )
    // Starts the game activity once an intent factory has been published
    LaunchedEffect(state) {
        val intentFactory = state ?: return@LaunchedEffect
        if (!showConfetti) {
            showConfetti = true
            launcher.launch(intentFactory(context))
        }
    }
    val backgroundModifier = Modifier
        .fillMaxSize()

    GameBackground(
        modifier = backgroundModifier,
        content = GameBackgroundContent,
    )
}
