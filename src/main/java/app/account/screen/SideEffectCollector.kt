/*
 * Consumes the account view model's one-shot side effects and turns each into platform work: a
 * sign-out callback, opening URLs in an external app, a Toast or a reward dialog, and snackbars.
 * Each branch runs inside the collect lambda, so effects are handled one at a time in the order
 * they arrive.
 */
package app.account.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import app.navigation.NavAction
import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Returns only when sideEffectFlow completes or the calling coroutine is cancelled. The
 * CoroutineScope receiver is not used in the body.
 */
internal suspend fun CoroutineScope.sideEffectCollector(
    viewModel: AccountViewModel,
    context: Context,
    callbacks: NavAction,
    snackbarHostState: SnackbarHostState,
) {
    // showSnackbar suspends until the snackbar is dismissed. So a ShowSnackbar effect, or a failed
    // legal page, holds back handling of the next effect until then.
    viewModel.container.sideEffectFlow
        .collect { effect ->
            when (effect) {
                is AccountUiEvent.NavigateToLogin -> callbacks.onSignedOut()
                is AccountUiEvent.OpenLegalPage -> {
                    // runCatching catches a failure of startActivity, for example when no app can
                    // handle the URL, and shows the no-browser snackbar instead.
                    Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)).also { intent ->
                        runCatching { context.startActivity(intent) }
                            .onFailure { snackbarHostState.showSnackbar(context.getString(R.string.account_no_browser)) }
                    }
                }
                is AccountUiEvent.OpenStore -> {
                    // Unlike legal pages, a failure to open the store URL is dropped and no
                    // message is shown.
                    Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)).also { intent ->
                        runCatching { context.startActivity(intent) }
                    }
                 }
                is AccountUiEvent.RewardClaimed -> {
                    val grant = effect.grant
                    // Auto token reward shows a Toast; other rewards show a dialog.
                    if (grant.kind == "token_auto") {
                        // Only the exact kind "token_auto" takes the Toast path. Any other kind,
                        // for example "token", goes to the dialog together with grant.count.
                        Toast.makeText(context, context.getString(R.string.account_auto_token_reward), Toast.LENGTH_LONG).show()
                    } else {
                        callbacks.onShowRewardDialog(grant.kind, grant.count)
                    }
                }
                is AccountUiEvent.ShowSnackbar ->
                    snackbarHostState.showSnackbar(
                        message = effect.message.resolve(context),
                        duration = SnackbarDuration.Short,
                    )
            }
        }
}
