/*
 * Turns a numeric branch, fixed at construction, into a click callback that sends the matching
 * intent or mode choice to the view model.
 */
package matchsearch

import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import org.orbitmvi.orbit.syntax.simple.intent

class CreateRoomClickHandler(
    private val viewModel: CreateRoomViewModel,
    private val branch: Int,
) : () -> Unit {
    override fun invoke() {
        // Branches 3 and 6 both pick two-player and 4 and 7 four-player. Branch 5 and any value
        // outside 0 to 7 create a room. Branches 0 and 1 cancel with "create" or "join".
        when (branch) {
            0 -> viewModel.intent(transformer = MatchSearchCancel("create"))
            1 -> viewModel.intent(transformer = MatchSearchCancel("join"))
            2 -> viewModel.intent(transformer = JoinRoomEffect(viewModel))
            3 -> viewModel.selectMode(GameMode.TWO_PLAYER)
            4 -> viewModel.selectMode(GameMode.FOUR_PLAYER)
            5 -> viewModel.intent(transformer = CreateRoomIntent(viewModel))
            6 -> viewModel.selectMode(GameMode.TWO_PLAYER)
            7 -> viewModel.selectMode(GameMode.FOUR_PLAYER)
            else -> viewModel.intent(transformer = CreateRoomIntent(viewModel))
        }
    }
}
