/*
 * The update dialogs host of AppHelpers.kt (the exit-app sheet is in ExitAppSheet.kt).
 */

package app.helpers

import app.update.UpdateDialogs as DrawUtilsKt
import app.update.DownloadingState
import app.update.ErrorState
import app.update.IdleState
import app.update.InProgressState
import app.update.NeedsPermission as NeedsInstallPermission
import app.update.NO_OP
import app.update.Ready as ReadyToInstall
import app.update.UpdateDownloader
import app.update.UpdateResult
import app.update.UpdateState
import app.update.UpdateToastEffect
import app.update.UpdateViewModelState
import app.update.VerifyingState
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.update.InstallPermissionObserver
import app.update.installUpdate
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

/**
 * Shows the one update dialog that matches the local updateState and wires each dialog's buttons
 * to retry, open settings, install or dismiss. Dismissing cancels any running download and returns
 * to InProgressState, which draws nothing. A REQUIRED result hides the secondary buttons, turns
 * off dismissing for the permission, ready and error dialogs, and sends a cancelled download back
 * to the prompt.
 */
@Composable
fun AppUpdateHost(
    state: UpdateViewModelState,
    callback: () -> Unit
) {
    val context = LocalContext.current
    // The scope belongs to this composition, so a download launched from it is cancelled when the
    // host leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // Nothing is drawn until the launched effect replaces the initial InProgressState.
    val updateState = remember { mutableStateOf<UpdateState>(InProgressState) }
    // Holds the running download so that dismiss, cancel and a new start can all cancel it. Only
    // startUpdateDownload stores a job here.
    val downloadJob = remember { mutableStateOf<Job?>(null) }
    // This is read again on each recomposition, so a change in state.result switches the dialogs
    // between required and optional behaviour.
    val isRequired = state.result == UpdateResult.REQUIRED

    LaunchedEffect(state.refreshKey, UpdateToastEffect(state, callback, context, updateState))
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: a new owner disposes the old registration before the observer
    // is added to the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        // Checked again on each resume: the install permission is granted in the settings.
        val observer = InstallPermissionObserver(context, updateState)
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops it from writing updateState after the host has
        // left the composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Remembered once, so every dialog shares one lambda. It cancels the stored job before hiding
    // the dialogs, so no download keeps writing updateState after a dismiss.
    val dismissAction: () -> Unit = remember {
        { downloadJob.value?.cancel(); updateState.value = InProgressState }
    }
    // A required update uses a different title resource, and every status dialog below reuses this
    // title.
    val title = stringResource(if (isRequired) 2131690310 else 2131690298)
    // A required update offers no secondary dismiss button and cannot be dismissed.
    val isDismissible = !isRequired
    // Each UpdateState picks exactly one dialog. InProgressState and any state not listed here
    // draw nothing.
    when (val invoke = updateState.value) {
        InProgressState -> {}
        IdleState -> {
            // Goes through startUpdateDownload, which cancels any earlier job first, so pressing
            // the button again never runs two downloads.
            val startDownload = { startUpdateDownload(state, coroutineScope, downloadJob, context, updateState) }
            DrawUtilsKt.UpdatePromptDialog(state.manifest, isRequired, startDownload, dismissAction)
        }
        is DownloadingState -> {
            // Negative progress shows as 0. The percentage is truncated, so 0.456 shows 45.
            val format = stringResource(2131690301, (invoke.progress.coerceAtLeast(0.0f) * 100).toInt())
            val onNegativeAction = NO_OP
            val negativeLabel = stringResource(2131689558)
            // Keyed on isRequired, so the lambda is rebuilt when the update switches between
            // required and optional.
            val onCancelAction: () -> Unit =
                remember(isRequired) {
                    // A cancelled required update goes back to its prompt; an optional one closes.
                    { downloadJob.value?.cancel(); updateState.value = if (isRequired) IdleState else InProgressState }
                }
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
        // Both actions are NO_OP and dismissible is false, so the user cannot close the verifying
        // dialog. It stays until updateState moves to another state.
        VerifyingState -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(2131690315),
            detail = "",
            onConfirm = NO_OP,
            onDismiss = NO_OP,
            progress = -1.0f,
            dismissible = false
        )
        is NeedsInstallPermission -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(2131690296),
            detail = stringResource(2131690295),
            onConfirm = {
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            },
            onDismiss = dismissAction,
            secondaryLabel = if (isRequired) null else stringResource(2131690304),
            onSecondary = if (isRequired) null else dismissAction,
            dismissible = isDismissible
        )
        is ReadyToInstall -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(2131690307),
            detail = stringResource(2131690302),
            onConfirm = { installUpdate(context, invoke) },
            onDismiss = dismissAction,
            secondaryLabel = if (isRequired) null else stringResource(2131690304),
            onSecondary = if (isRequired) null else dismissAction,
            dismissible = isDismissible
        )
        is ErrorState -> DrawUtilsKt.UpdateStatusDialog(
            title = title,
            message = stringResource(invoke.messageRes),
            detail = stringResource(2131690131),
            onConfirm = { startUpdateDownload(state, coroutineScope, downloadJob, context, updateState) },
            onDismiss = dismissAction,
            secondaryLabel = stringResource(2131690306),
            onSecondary = {
                // Offers the download in the browser instead; an optional update then closes.
                try {
                    // Any exception from startActivity is swallowed, for example when no app can
                    // handle the intent. The dismiss below still runs for an optional update.
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://app-downloads.example/downloads/latest.apk"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                }
                if (!isRequired) dismissAction()
            },
            dismissible = isDismissible
        )
        else -> {}
    }
}

/**
 * Launches the download of state.manifest in scope and stores its job in downloadJob.
 * UpdateDownloader receives updateState, which AppUpdateHost reads to choose its dialog.
 */
fun startUpdateDownload(
    state: UpdateViewModelState,
    scope: CoroutineScope,
    downloadJob: MutableState<Job?>,
    context: Context,
    updateState: MutableState<UpdateState>
) {
    // The manifest is read once, so the null check and the launch both use the same value.
    val manifest = state.manifest
    if (manifest != null) {
        // The previous job is cancelled first so only one download writes updateState. A null
        // manifest does nothing.
        downloadJob.value?.cancel()
        // The new job replaces the stored one, so a later dismiss or cancel reaches this download
        // and not the earlier one.
        downloadJob.value = scope.launch { UpdateDownloader(context, manifest, updateState).download() }
    }
}
