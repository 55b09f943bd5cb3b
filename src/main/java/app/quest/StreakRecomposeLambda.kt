/*
 * Chooses between the streak nudge and the streak sheet by the value of switch, and casts the
 * shared field argument to the type that the chosen one takes.
 */
package app.quest

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

public class StreakRecomposeLambda(
    private val streakCount: Int,
    private val showDismiss: Boolean,
    private val onAction: () -> Unit,
    private val field: Any?,
    private val switch: Int
) {
    @Composable
    operator fun invoke() {
        // When switch is 0, field is cast to a nullable Modifier. Any other value casts it to a
        // no-argument function, so a null or wrongly typed field throws at that cast.
        when (switch) {
            0 -> guestStreakNudge(streakCount, showDismiss, onAction, field as Modifier?)
            else -> guestStreakSheet(streakCount, showDismiss, onAction, field as () -> Unit)
        }
    }
}
