/*
 * Draws the results overlay inside an animated-visibility block and reads the current TttState
 * from stateRef on each call. A play-again request goes to the Session in onEvent along with the
 * local flag. If it fails, the error is set as a UI error on onLeave's view model, with a
 * localized fallback message from callbacks. Leaving passes the same Session to viewModel.onLeave.
 */
package app.tictactoe

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State
import app.navigation.NavAction
import app.navigation.NavRouteHandler
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel

internal class TttBoardAnimation(
    private val scope: BoxScope,
    private val stateRef: State<Any?>,
    private val local: Boolean,
    private val onEvent: Session,
    private val callbacks: NavRouteHandler,
    private val onLeave: TttViewModel,
    private val viewModel: NavAction,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        // The trace start and end sit under the same check, so any trace section opened here is
        // closed after the overlay is drawn.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -1664636449,
                p3,
                -1,
                "com.zalritec.khelwala.feature.games.tictactoe.TttScreen.<anonymous>.<anonymous> (TttScreen.kt:302)"
            )
        }
        // The cast expects stateRef to already hold a TttState; any other value throws
        // ClassCastException.
        resultsOverlay(
            scope = scope,
            state = stateRef.value as TttState,
            onPlayAgain = {
                onEvent.playAgain(local) { err ->
                    onLeave.viewModel.setUiError(
                        err,
                        callbacks.localizedString(R.string.unable_play_again)
                    )
                }
            },
            onLeave = { viewModel.onLeave(onEvent) },
            composer = p2,
            publishState = 64,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
