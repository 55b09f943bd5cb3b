package app.account.screen

import androidx.compose.runtime.Composable
import app.notification.inbox.inboxEmptyState
import matchsearch.MatchmakingUi

/**
 * Re-invokes one of several argument-less composables, chosen by [kind].
 */
internal class RecomposeLambda(private val kind: Int) {
    @Composable
    operator fun invoke() {
        // Any kind other than 0 or 1, including negative values, shows the inbox empty state.
        when (kind) {
            0 -> RowDivider()
            1 -> MatchmakingUi.Content()
            else -> inboxEmptyState()
        }
    }
}
