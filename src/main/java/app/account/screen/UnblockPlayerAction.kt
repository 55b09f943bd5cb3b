package app.account.screen

import app.bot.SuccessResult
import com.zalritec.khelwala.domain.repository.BlockedPlayer
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import app.account.screen.AccountSideEffect.ShowMessageRes
import app.account.screen.AccountSideEffect.ShowMessage

/** Unblocks a player: marks the row as in progress, asks the repository, then updates the list and reports the outcome. */
fun AccountViewModel.unblockPlayer(player: BlockedPlayer) = intent {
	// The row is marked before the repository call, so the UI can show this player's unblock as in
	// progress while it runs.
	reduce { state.copy(unblocking = player.id) }
	val result = blockRepo.unblockUser(player.id)
	// Any result other than Success, Loading included, counts as failure. The mark is cleared and
	// the list is left unchanged.
	if (result !is SuccessResult<*>) {
		reduce { state.copy(unblocking = null) }
		postSideEffect(ShowMessageRes(2131689503))
		return@intent
	}
	reduce {
		state.copy(
			unblocking = null,
			blockedPlayers = state.blockedPlayers.filterNot { it.id == player.id },
		)
	}
	postSideEffect(ShowMessage(context.getString(2131690073, player.displayName)))
}
