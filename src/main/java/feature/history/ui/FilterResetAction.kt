package feature.history.ui

import androidx.compose.runtime.MutableState
import app.update.InProgressState
import kotlinx.coroutines.Job

// Mode 0 clears the selection and resets the filter; other modes cancel the running job.
class FilterResetAction(
    private val mode: Int,
    private val jobState: MutableState<Any?>,
    private val filterState: MutableState<Any?>
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                jobState.value = null
                filterState.value = "ALL"
            }
            else -> {
                (jobState.value as Job?)?.cancel()
                // Cancels the running job before marking the filter in progress. A null job is
                // skipped, and the state is set either way.
                filterState.value = InProgressState
            }
        }
    }
}
