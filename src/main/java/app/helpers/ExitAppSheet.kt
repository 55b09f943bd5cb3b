/*
 * The exit-app sheet of AppHelpers.kt. Out of the build until the account sheet
 * (app.account.callbacks.ExitAppBottomSheetContent) and app.navigation.ActionCallbacks compile.
 */

package app.helpers

import app.account.callbacks.ExitAppBottomSheetContent
import app.navigation.ActionCallbacks
import app.ui.game.KwBottomSheet
import androidx.compose.runtime.Composable

@Composable
fun ExitAppBottomSheet(visible: Boolean, onDismiss: () -> Unit, onAction: ActionCallbacks) {
    if (visible) {
        KwBottomSheet(onDismiss = onDismiss, content = {
            ExitAppBottomSheetContent(onAction = onAction, onDismiss = onDismiss)
        })
    }
}
