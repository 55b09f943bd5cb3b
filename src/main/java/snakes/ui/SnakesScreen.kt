/*
 * Hosts the snakes screen by wiring the view model's UI state, a saveable pass-device dialog flag
 * and an activity-result launcher into one effect, with a loading spinner filling the background.
 * Finished activity results are handed to the reducer built from the seat provider, view model and
 * back action.
 */
package snakes.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.viewmodel.compose.viewModel
import snakes.ui.SnakesResultReducer as StateReducer
import snakes.ui.SnakesLaunchEffect as ChessActions
import app.navigation.GameSeatLabelProvider
import app.chess.NavAction
import app.ui.game.GameBackground
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel

@Composable
internal fun SnakesScreen(onBack: NavAction, appNavViewModel: GameSeatLabelProvider, viewModel: SnakesViewModel = viewModel()) {
    val context = LocalContext.current
    val state = viewModel.uiState.collectAsState()
    val showPassDeviceDialog = rememberSaveable(init = BooleanStateInitializer)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult(), StateReducer(appNavViewModel, viewModel, onBack, 4))
    // Keyed on the current state value, so the effect is cancelled and restarted each time the UI
    // state changes.
    LaunchedEffect(state.value, ChessActions(launcher, context, state, showPassDeviceDialog))
    GameBackground(Modifier.fillMaxSize(), content = GameBackgroundLambda)
}
