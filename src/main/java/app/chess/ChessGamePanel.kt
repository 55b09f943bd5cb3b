/*
 * Shows the end-of-game card over a scrim, anchored at the bottom above the navigation bar. It
 * derives the title from the winner, the game mode and the sides this device plays. It orders the
 * seats with the winner first and hands everything to ChessResultsContent, together with both
 * callbacks and a draw flag.
 */
package app.chess

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.KwCard
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import com.zalritec.khelwala.R

/**
 * The result card of a finished game over a scrim: its title (a draw, "You win", "You lose", or at one device
 * the winner's name), then [ChessResultsContent] with the winner's seat first, play again ([onHumanSquareTap])
 * and home ([onPlayAgain]).
 */
@Composable
fun ChessGamePanel(state: ChessUiState, onHumanSquareTap: MultiplayerAction, onPlayAgain: SequencedActionLambda) {
    val winner = state.winner
    val isPassAndPlay = state.mode == GameMode2.PASS_AND_PLAY
    // In pass-and-play, iWon and iLost both stay false. Otherwise, a winner among activeSides is a
    // win for this device and any other winner is a loss.
    val iWon = winner != null && !isPassAndPlay && winner in state.activeSides
    val iLost = winner != null && !isPassAndPlay && winner !in state.activeSides
    val title = when {
        winner == null -> stringResource(R.string.status_draw)
        iWon -> stringResource(R.string.game_won_title)
        // Reached only in pass-and-play with a winner. For example, if white wins, this shows
        // status_winner with white's seat name, or an empty name when seatFor finds no seat.
        !iLost -> stringResource(R.string.status_winner, state.seatFor(winner)?.name ?: "")
        else -> stringResource(R.string.status_you_lose)
    }
    // The winner's seat comes first and the rest keep their order; on a draw winner is null, so
    // every seat passes the filter.
    val seats = ArrayList(listOfNotNull(winner?.let(state::seatFor)) + state.seats.filter { it.side != winner })
    Box(Modifier.fillMaxSize().background(AppColors.scrim), contentAlignment = Alignment.BottomCenter) {
        KwCard(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).padding(Spacing.lg)) {
            // winner == null is passed as the draw flag.
            with(ChessResultsContent(title, state, seats, onHumanSquareTap, onPlayAgain, winner == null, winner)) { invoke() }
        }
    }
}
