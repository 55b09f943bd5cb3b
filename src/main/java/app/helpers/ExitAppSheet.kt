/*
 * The exit-app sheet of AppHelpers.kt, which the navigation host shows on back from home; exiting
 * runs [onAction].
 */

package app.helpers

import app.account.callbacks.ExitAppBottomSheetContent
import app.ui.game.KwBottomSheet
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

@Composable
fun ExitAppBottomSheet(visible: Boolean, onDismiss: () -> Unit, onAction: () -> Unit) {
    if (visible) {
        KwBottomSheet(onDismiss = onDismiss, content = {
            Column { ExitAppBottomSheetContent(onAction = onAction, onDismiss = onDismiss) }
        })
    }
}
