@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.data

import app.bot.SuccessResult
import android.content.Context
import android.widget.Toast
import app.engagement.EngagementUiState
import logging.Logger
import app.firebase.core.SessionData
import app.session.SessionHolder
import streak.ui.StreakEvent
import com.zalritec.khelwala.MainActivity
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.OfflineSyncReport
import com.zalritec.khelwala.feature.account.AccountViewModel
import com.zalritec.khelwala.notification.NotificationViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.update
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce
import kotlin.jvm.internal.Ref

/** Flow collector whose reaction to each value is chosen by [kind]; [target] is the object that branch works on. */
class AppEventCollector(private val target: Any, private val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // A kind outside 0..6 falls through to the session-expired branch.
        when (kind) {
            0 -> syncAndRefresh()
            1 -> {
                // Kind 1 expects a Triple of Boolean, Boolean and String?; any other shape throws
                // ClassCastException.
                val (first, second, third) = value as Triple<*, *, *>
                val current = first as Boolean
                val previous = second as Boolean
                val message = third as String?
                val viewModel = target as AccountViewModel
                viewModel.intent { viewModel.updateAction(current, previous, message) }
            }
            2 -> {
                (target as Ref.ObjectRef<Any?>).element = value
                // Keeps only the first value, then aborts the flow so collection stops after one
                // element.
                throw AbortFlowException(this)
            }
            3 -> {
                // A null engagement is ignored and the state is left unchanged.
                val engagement = value as Engagement? ?: return
                (target as SimpleSyntax<EngagementUiState, *>).reduce { state.copy(engagement = engagement) }
            }
            4 -> {
                // Only ReloadedEvent runs the callback; all other events are ignored.
                if (value == StreakEvent.ReloadedEvent) (target as () -> Unit).invoke()
            }
            5 -> (target as SessionHolder).sessionData.set(value as SessionData)
            6 -> {
                // Any Number is accepted; toInt drops fractions, so 3.7 becomes 3.
                val count = (value as Number).toInt()
                (target as NotificationViewModel).mutableState.update { it.copy(unreadCount = count) }
            }
            // The session-expired kind (7 and up) moved to app/di2/SessionExpiredNotice.kt.
            else -> Unit
        }
    }

    // Syncs offline results and refreshes the repository when the server accepted any of them.
    private suspend fun syncAndRefresh() {
        val owner = target as EngagementRepositoryImpl
        val result = owner.syncOfflineResults()
        // An Error result counts the same as no report, so no refresh happens.
        val report: OfflineSyncReport? = if (result is SuccessResult) result.data else null
        // The refresh runs only if the server accepted at least one result. For example, accepted
        // = 0 skips it.
        if (report != null && report.accepted > 0) {
            owner.refresh()
        }
    }
}
