/*
 * Acts once a check outcome is present: it resets the manual-check flag, then inspects the UI
 * state. Only while the UI is in progress or showing an error does it go further. When the outcome
 * asks to notify, it toasts that the app is up to date or that the check failed. Otherwise it
 * returns the UI to idle.
 */
package app.update

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalritec.khelwala.R
import kotlinx.coroutines.CoroutineScope

class UpdateToastEffect(
    val viewModel: UpdateViewModelState,
    val resetManualState: () -> Unit,
    val context: Context,
    val uiState: MutableState<UpdateState>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // No outcome yet means nothing to report, and the manual flag stays set.
        val action = viewModel.checkOutcome ?: return
        resetManualState()
        val state = uiState.value
        // Other states, such as a download underway, are left alone.
        if (state !is InProgressState && state !is ErrorState) {
            return
        }
        
        val shouldNotify = action.shouldNotify
        val isSuccess = action.isSuccess
        
        if (isSuccess && viewModel.availableUpdate == null) {
            if (shouldNotify) {
                Toast.makeText(context, context.getString(R.string.update_up_to_date), Toast.LENGTH_SHORT).show()
            }
        } else if (viewModel.updateResult == UpdateResult.NONE) {
            if (shouldNotify) {
                val currentVersion = "0.5.1"
                val message = context.getString(R.string.update_check_failed, currentVersion)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } else {
            uiState.value = IdleState
        }
    }
}
