/*
 * Shows a ShapeDrawing event's message as a snackbar and suspends until it is dismissed; any other
 * event type fails the cast.
 */
package app.account.screen

import androidx.compose.material3.SnackbarHostState
import app.account.screen.AccountSideEffect.ShapeDrawing

suspend fun ShowErrorSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    event: CreateRoomIntent,
) {
    val message = (event as ShapeDrawing).message
    snackbarHostState.showSnackbar(message)
}
