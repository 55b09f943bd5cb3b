/*
 * Dispatches one-shot home-screen events to the callbacks, navigation handler and Compose state it
 * was given. Game results, errors and the done signal go to callbacks, the four-player route goes
 * to NavRouteHandler, messages become short toasts, and press events become a Burst.
 */
package app.home

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.zalritec.khelwala.core.model.AIGameResult
import app.navigation.NavRouteHandler
import app.quest.Burst

/**
 * Handles the side effects
 * of the home screen.
 */
class SideEffectHandler(
    private val pendingResult: (AIGameResult) -> Unit,
    private val onSuccess: (String) -> Unit,
    private val repository: NavRouteHandler,
    private val onStringResult: (String) -> Unit,
    private val context: Context,
    private val offsets: MutableMap<String, Offset>,
    private val onDone: () -> Unit,
    private val state: MutableState<Burst?>
) {
    /**
     * Null or an unknown event falls through to the empty branch and does nothing.
     */
    suspend fun handle(event: Any?) {
        // A fresh System.nanoTime() gives each Burst a distinct first field, even for repeated
        // presses with the same offset and amount.
        when (event) {
            is GameFinished -> pendingResult(event.result)
            is OpenFourPlayer -> repository.invoke("4P")
            is ShowError -> onStringResult(event.message)
            is ShowSuccess -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            is ShowMessage -> Toast.makeText(
                context,
                context.getString(event.messageRes),
                Toast.LENGTH_SHORT
            ).show()
            // The press offset is consumed so each burst starts from its own origin
            is CalculatePressOffset -> state.value = Burst(
                System.nanoTime(),
                offsets.remove(event.offset) ?: Offset.Zero,
                event.amount
            )
            // Matched by equality rather than by type.
            UpdateUseCaseResults -> onDone()
            else -> {}
        }
    }
}
