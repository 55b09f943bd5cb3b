/*
 * Renders an empty-state message inside a lazy-list item and gives the message's action button the
 * callback it was built with. LazyColumnContent passes mode 0 for the empty-filtered list and mode
 * 1 for an empty history. In the mode 1 case the list adds a spacer item after this one.
 */
package feature.history.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Gamepad
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.leaderboard.HeroButtonLambda
import app.leaderboard.Message
import com.zalritec.khelwala.R

// Mode 0 renders the history empty-filtered message, other modes the leaderboard empty message.
class SectionItemContent(
    private val mode: Int,
    private val action: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Any mode other than 0, such as the 1 from LazyColumnContent, takes the else branch,
        // which uses the gamepad icon and wraps the same action in HeroButtonLambda.
        when (mode) {
            // CenterMessage shows the no-results title with SecondaryActionContent, so its clear
            // button runs the action.
            0 -> CenterMessage(
                icon = { Icon(Icons.Rounded.History, contentDescription = null) },
                title = stringResource(R.string.history_no_results),
                description = stringResource(R.string.history_empty_filtered_body),
                actions = { SecondaryActionContent(action).invoke() }
            )
            else -> Message(
                icon = { Icon(Icons.Rounded.Gamepad, contentDescription = null) },
                title = stringResource(R.string.history_empty_title),
                description = stringResource(R.string.history_empty_body),
                actions = { HeroButtonLambda(action).invoke() }
            )
        }
    }
}
