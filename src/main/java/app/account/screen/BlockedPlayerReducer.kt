/*
 * Reducer on account state for one blocked player: kind 0 marks that player's id as the one being
 * unblocked, and any other kind drops every entry with that id from the blocked list.
 */
package app.account.screen

import com.zalritec.khelwala.domain.repository.BlockedPlayer
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class BlockedPlayerReducer(
    private val player: BlockedPlayer,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any =
        if (kind == 0) {
            (input as SimpleContext<AccountState>).state.copy(unblocking = player.id)
        } else {
            (input as SimpleContext<AccountState>).state.let { state ->
                state.copy(
                    blockedPlayers = state.blockedPlayers.filterNot { it.id == player.id }
                )
            }
        }
}
