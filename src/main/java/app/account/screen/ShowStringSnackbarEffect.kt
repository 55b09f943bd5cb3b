/*
 * Resolves a ShowErrorToast event's messageId through the context and shows that string as a
 * snackbar, suspending until it is dismissed; other event types fail the cast.
 */
package app.account.screen

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import app.account.screen.AccountSideEffect.ShowErrorToast

suspend fun ShowStringSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    context: Context,
    event: CreateRoomIntent,
) {
    val message = context.getString((event as ShowErrorToast).messageId)
    snackbarHostState.showSnackbar(message)
}
