/*
 * Text-change callback that sends the new text as an invite for branch 0 and as a MatchSearchReset
 * for any other branch.
 */
package matchsearch

import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import org.orbitmvi.orbit.syntax.simple.intent

class QueryChangeHandler(
    private val viewModel: CreateRoomViewModel,
    private val branch: Int,
) : (String) -> Unit {
    override fun invoke(value: String) {
        when (branch) {
            0 -> viewModel.intent(transformer = SendInviteEffect(viewModel, value))
            else -> viewModel.intent(transformer = MatchSearchReset(value))
        }
    }
}
