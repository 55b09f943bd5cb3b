/*
 * Wraps startUpdate as a no-argument callback that passes along the view model state, scope, UI
 * state, context and manual-check flag it holds.
 */
package app.update

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class UpdateAction(
    val viewModel: UpdateViewModelState,
    val scope: CoroutineScope,
    val uiState: MutableState<UpdateState>,
    val context: Context,
    val manualCheck: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        startUpdate(viewModel, scope, uiState, context, manualCheck)
    }
}
