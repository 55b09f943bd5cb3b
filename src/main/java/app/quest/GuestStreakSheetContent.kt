/*
 * Shows the guest streak nudge in a sheet, followed by medium spacing. The nudge's action runs
 * onConfirm and then onDismiss, so one tap both confirms and closes.
 */
package app.quest

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

public class GuestStreakSheetContent(
    private val count: Int,
    private val showDismiss: Boolean,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke(receiver: ColumnScope) {
        // Keying remember on both callbacks keeps the same combined lambda across recompositions
        // until either callback changes, so the nudge does not get a new action object every time.
        val memoizedAction = remember(onConfirm, onDismiss) {
            {
                // onConfirm runs before onDismiss, so the confirm work starts before the sheet is
                // dismissed.
                onConfirm()
                onDismiss()
            }
        }

        guestStreakNudge(count, showDismiss, memoizedAction, null)
        Spacer(Modifier.height(Spacing.medium))
    }
}
