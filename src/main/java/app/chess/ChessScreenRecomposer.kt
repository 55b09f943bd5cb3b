/*
 * Acts as a recompose lambda of (Composer, Int) that calls ChessScreen again with the captured
 * onEvent, onDismiss and viewModel. Both branches of mode make the same call.
 */
package app.chess

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.navigation.NavAction
import app.navigation.NavRouteHandler
import com.zalritec.khelwala.feature.games.chess.ChessViewModel

internal class ChessScreenRecomposer(
    private val onEvent: NavAction,
    private val onDismiss: NavRouteHandler,
    private val viewModel: ChessViewModel,
    private val changedFlags: Int,
    private val mode: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, p1: Int) {
        when (mode) {
            0 -> {
                // The lowest bit of changedFlags is set before updateChangedFlags adjusts the
                // value; for example, 0x6 becomes 0x7.
                val updateChangedFlags = updateChangedFlags(changedFlags or 0x1)
                ChessScreen(onEvent, onDismiss, viewModel, composer, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = updateChangedFlags(changedFlags or 0x1)
                ChessScreen(onEvent, onDismiss, viewModel, composer, updateChangedFlags)
            }
        }
    }
}
