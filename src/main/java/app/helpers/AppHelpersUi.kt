/*
 * The composables of AppHelpers.kt: the update dialogs host and the exit-app sheet. Out of the build
 * until app.update, its dialogs and the account sheet compile.
 */

package app.helpers

import app.account.callbacks.ExitAppBottomSheetContent
import app.account.screen.AccountAction
import app.account.screen.StateReducer
import app.dimension.DrawUtilsKt
import feature.history.ui.FilterResetAction
import app.navigation.ActionCallbacks
import app.ui.game.ActionLambda
import app.ui.game.KwBottomSheet
import app.update.DownloadingState
import app.update.ErrorState
import app.account.callbacks.ExitAppLambda
import app.update.IdleState
import app.update.InProgressState
import app.update.NeedsInstallPermission
import app.update.NoOpAction
import app.update.ReadyToInstall
import app.update.UpdateDownloader
import app.update.UpdateResult
import app.update.UpdateState
import app.update.UpdateToastEffect
import app.update.UpdateViewModelState
import app.update.VerifyingState
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun AppUpdateHost(
    state: UpdateViewModelState,
    callback: MindSeatCallback
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Nothing is drawn until the launched effect replaces the initial InProgressState.
    val updateState = remember { mutableStateOf<UpdateState>(InProgressState) }
    val downloadJob = remember { mutableStateOf<Job?>(null) }
    val isRequired = state.result == UpdateResult.REQUIRED

    LaunchedEffect(state.refreshKey, UpdateToastEffect(state, callback, context, updateState, null))
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, StateReducer(lifecycleOwner, context, updateState, 12))
    val dismissAction: () -> Unit = remember { FilterResetAction(1, downloadJob, updateState) }
    val title = stringResource(if (isRequired) 2131690310 else 2131690298)
    // A required update offers no secondary dismiss button and cannot be dismissed.
    val isDismissible = !isRequired
    when (val invoke = updateState.value) {
        InProgressState -> {}
        IdleState -> {
            val startDownload = ExitAppLambda(state, coroutineScope, downloadJob, context, updateState, 1)
            DrawUtilsKt.UpdatePromptDialog(state.manifest, isRequired, startDownload, dismissAction)
        }
        is DownloadingState -> {
            // Negative progress shows as 0. The percentage is truncated, so 0.456 shows 45.
            val format = stringResource(2131690301, (invoke.progress.coerceAtLeast(0.0f) * 100).toInt())
            val onNegativeAction = NoOpAction.NO_OP
            val negativeLabel = stringResource(2131689558)
            val onCancelAction: () -> Unit =
                remember(isRequired) { ActionLambda(5, downloadJob, isRequired, updateState) }
            DrawUtilsKt.UpdateStatusDialog(
                title,
                format,
                "",
                onNegativeAction,
                dismissAction,
                negativeLabel,
                onCancelAction,
                invoke.progress,
                false
            )
        }
        VerifyingState -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(2131690315),
            detail = "",
            onConfirm = NoOpAction.NO_OP_ONE,
            onDismiss = NoOpAction.NO_OP_TWO,
            progress = -1.0f,
            dismissible = false
        )
        is NeedsInstallPermission -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(2131690296),
            detail = stringResource(2131690295),
            onConfirm = AccountAction(10, context),
            onDismiss = dismissAction,
            secondaryLabel = if (isRequired) null else stringResource(2131690304),
            onSecondary = if (isRequired) null else dismissAction,
            dismissible = isDismissible
        )
        is ReadyToInstall -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(2131690307),
            detail = stringResource(2131690302),
            onConfirm = ActionCallbacks(3, context, invoke),
            onDismiss = dismissAction,
            secondaryLabel = if (isRequired) null else stringResource(2131690304),
            onSecondary = if (isRequired) null else dismissAction,
            dismissible = isDismissible
        )
        is ErrorState -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(invoke.messageRes),
            detail = stringResource(2131690131),
            onConfirm = ExitAppLambda(state, coroutineScope, downloadJob, context, updateState, 0),
            onDismiss = dismissAction,
            secondaryLabel = stringResource(2131690306),
            onSecondary = ActionLambda(context, isRequired, dismissAction),
            dismissible = isDismissible
        )
        else -> {}
    }
}

@Composable
fun ExitAppBottomSheet(visible: Boolean, onDismiss: () -> Unit, onAction: ActionCallbacks) {
    if (visible) {
        KwBottomSheet(onDismiss = onDismiss, content = {
            ExitAppBottomSheetContent(onAction = onAction, onDismiss = onDismiss)
        })
    }
}

fun startUpdateDownload(
    state: UpdateViewModelState,
    scope: CoroutineScope,
    downloadJob: MutableState<Job?>,
    context: Context,
    updateState: MutableState<UpdateState>
) {
    val manifest = state.manifest
    if (manifest != null) {
        // The previous job is cancelled first so only one download writes updateState. A null
        // manifest does nothing.
        downloadJob.value?.cancel()
        downloadJob.value = scope.launch(block = UpdateDownloader(context, manifest, updateState, null))
    }
}
