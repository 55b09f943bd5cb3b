/*
 * Builds the click handler for the mind-game mode dialog. The returned lambda reads uiState and
 * the view model's mode only when it is clicked, not when it is built.
 */
package app.account.screen

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import app.notifications.openNotificationSettings
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.account.AccountViewModel
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mind.ui.DuelController
import mind.ui.GameState2

/** Starts the chosen game when confirmed, otherwise cancels. */
fun mindModeConfirmClick(
	confirmed: Boolean,
	controller: DuelController,
	onStart: (GameType, Boolean) -> Unit,
	viewModel: MindViewModel,
	uiState: State<GameState2>,
): () -> Unit = {
	if (confirmed) {
		controller.confirm()
		val gameType = uiState.value.gameType
		// The flag is true only when mode equals "friends" exactly; any other value passes false.
		onStart(gameType, viewModel.mode == "friends")
	} else {
		// Declining only cancels the controller, and onStart is not called.
		controller.cancel()
	}
}
