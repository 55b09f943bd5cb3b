/*
 * Collects account side effects in one of two modes chosen by kind, and each mode reads the
 * untyped constructor slots differently. With kind 0, the three message events each start a
 * snackbar coroutine in scope, so emit returns without waiting. AccountDeleted shows a long toast
 * and then calls onDismiss, and other events are ignored. With any other kind, target holds a job
 * reference and each value restarts CollectFlowBlock, so only the latest value is handled. The
 * suppression allows use of the internal ChildCancelledException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.account.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChildCancelledException
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.account.screen.AccountSideEffect.ShowErrorToast
import app.account.screen.AccountSideEffect.SettingsAction
import app.account.screen.AccountSideEffect.ShapeDrawing
import app.account.screen.AccountSideEffect.AccountDeleted
import com.zalritec.khelwala.R

class UiEventCollector(
    private val kind: Int,
    private val scope: CoroutineScope,
    private val target: Any,
    private val onDismiss: Any?,
    private val snackbarHostState: Any?,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind != 0) {
            // Cancels and awaits the previous collection before starting one for the latest value.
            val job = target as Ref.ObjectRef<Job?>
            // Joining before the next launch means the old block finishes its cancellation first,
            // so the old and new blocks do not overlap.
            job.element?.let { prev -> prev.cancel(ChildCancelledException()); prev.join() }
            // UNDISPATCHED runs the new block on the emitting thread up to its first suspension
            // before emit returns.
            job.element =
                scope.launch(start = CoroutineStart.UNDISPATCHED) { CollectFlowBlock(onDismiss, snackbarHostState, value) }
            return
        }
        val event = value as CreateRoomIntent
        val snackbarHost = snackbarHostState as SnackbarHostState
        val context = target as Context
        if (event is ShowErrorToast) {
            scope.launch { ShowStringSnackbarEffect(snackbarHost, context, event) }
        } else if (event is SettingsAction) {
            scope.launch { ShowMessageSnackbarEffect(snackbarHost, event) }
        } else if (event is ShapeDrawing) {
            scope.launch { ShowErrorSnackbarEffect(snackbarHost, event) }
        } else if (event is AccountDeleted) {
            Toast
                .makeText(
                    context,
                    context.getString(R.string.account_delete_success),
                    Toast.LENGTH_LONG,
                ).show()
            (onDismiss as NavAction).invoke()
        }
    }
}
