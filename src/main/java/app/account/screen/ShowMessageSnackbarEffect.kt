/*
 * Shows a SettingsAction event's message as a snackbar and suspends until it is dismissed; any
 * other event type fails the cast.
 */
package app.account.screen

import androidx.compose.material3.SnackbarHostState
import app.account.screen.AccountSideEffect.SettingsAction

suspend fun ShowMessageSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    event: CreateRoomIntent,
) {
    val message = (event as SettingsAction).message
    snackbarHostState.showSnackbar(message)
}
