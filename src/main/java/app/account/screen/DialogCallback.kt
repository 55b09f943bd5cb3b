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
		// The second argument is true only when the mode is exactly "friends".
		onStart(gameType, viewModel.mode == "friends")
	} else {
		controller.cancel()
	}
}

/**
 * Requests the notification permission where the system still allows asking,
 * otherwise opens the notification settings.
 */
fun notificationPermissionClick(
	context: Context,
	askedBefore: Boolean,
	onRequest: () -> Unit,
	permissionLauncher: ActivityResultLauncher<String>,
	lastRequestAt: MutableLongState,
): () -> Unit = {
	// Walk the wrapper chain to find the hosting activity, if any.
	var current: Context = context
	var activity: Activity? = null
	while (current is ContextWrapper) {
		// Stops at the first Activity in the wrapper chain; if there is none, activity stays null
		// and no rationale check is possible.
		if (current is Activity) {
			activity = current
			break
		}
		current = current.baseContext
	}
	val sdk = Build.VERSION.SDK_INT
	if (sdk >= 33 &&
		ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED &&
		(!askedBefore || activity != null && activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))
	) {
		// Reached only on API 33+ while the permission is not granted, and only if it was never
		// asked or a rationale is due. Otherwise, including when already granted, settings open.
		lastRequestAt.longValue = System.currentTimeMillis()
		onRequest()
		permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
	} else {
		openNotificationSettings(context)
	}
}
