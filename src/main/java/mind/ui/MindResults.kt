package mind.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.jodo.JodoResult
import app.results.ResultExtras
import game.MindBot

/** A button of the result card: play again, or leave. */
typealias ResultAction = () -> Unit

/** The result card's pick of another bot. */
typealias ResultListener = (MindBot) -> Unit

/**
 * The body of [Results]' card: [ResultCard] on the duel's outcome. The local player (seat 0) won, or lost to the
 * [bot] or [second] seat, who speaks [resultMessage]; in pass and play the winner gets the trophy badge. [choices]
 * are the other bots to play, named by [extras]; [scoreLine] is what Share sends.
 */
@Composable
fun ColumnScope.ResultsContent(
    passAndPlay: Boolean,
    localWon: Boolean,
    state: MindUi,
    first: MindSeat?,
    choices: List<MindBot>,
    listener: ResultListener,
    bot: JodoResult,
    second: MindSeat?,
    resultMessage: String,
    localLost: Boolean,
    label: String?,
    secondaryAction: ResultAction,
    primaryAction: ResultAction,
    extras: ResultExtras,
    scoreLine: String,
    context: Context,
) {
    ResultCard(
        isWinner = localWon,
        title = resultMessage,
        showBadge = passAndPlay && state.winner != -1,
        highlightScore = !localLost,
        match = state,
        player = first,
        opponent = second,
        opponentName = label,
        avatar = bot,
        choices = choices,
        onPlay = primaryAction,
        onAction = secondaryAction,
        shareText = scoreLine,
        choiceLabel = extras,
        onChoiceSelected = listener,
        context = context,
    ).invoke(this)
}

/** Shares [text] (the result's score line) through the system's share sheet. */
fun shareResult(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
