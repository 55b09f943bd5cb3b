// AppEventCollector's kinds of other parts, moved out of app/data/AppEventCollector.kt: kind 1 calls the account
// view model's updateAction with three arguments (another version; the built one takes the name), kind 3 reduces
// app.engagement.EngagementUiState, which exists nowhere, and kind 5 is firebase-sessions' session holder (the
// library is on the class path). Not built (out-of-build.txt); a kind not in the built when falls to its else.
package app.data
import app.engagement.EngagementUiState
import app.firebase.core.SessionData
import app.session.SessionHolder
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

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
            3 -> {
                // A null engagement is ignored and the state is left unchanged.
                val engagement = value as Engagement? ?: return
                (target as SimpleSyntax<EngagementUiState, *>).reduce { state.copy(engagement = engagement) }
            }
            5 -> (target as SessionHolder).sessionData.set(value as SessionData)
