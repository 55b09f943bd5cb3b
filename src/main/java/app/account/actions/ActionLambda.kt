/*
 * Bundles one of several UI callbacks into a single no-argument function object. A private
 * constructor stores an integer kind and four untyped slots, and the public constructors fill
 * those slots in the order each kind expects. invoke switches on the kind, casts the slots back to
 * their types and runs that kind's action, such as confirming an exit, launching with chosen
 * settings, or saving a preference.
 */
package app.account.actions

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.challenges.PeriodChangeAction
import app.chess.ChessUiState
import app.chess.GamePhase2
import app.chess.GameSession
import app.navigation.DifficultyLaunchAction
import app.navigation.NavAction
import app.tictactoe.GameStatus
import app.tictactoe.Session
import app.tictactoe.TttState
import com.zalritec.khelwala.core.model.Difficulty
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.ChallengePeriod
import mind.ui.DuelController
import mind.ui.DuelPhase
import mind.ui.MindUiState
import java.io.Serializable

// The meaning of arg0..arg3 depends on the kind; each constructor fills them for its kinds.
class ActionLambda private constructor(
    private val kind: Int,
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
) : () -> Unit {

    /**
     * Kind 6 puts seen in arg0 and showHowTo in arg1, so invoking marks the how-to as seen, hides
     * it, and records that per game.
     */
    constructor(
        context: Context,
        game: GameType,
        seen: MutableState<Boolean>,
        showHowTo: MutableState<Boolean>,
    ) : this(6, seen, showHowTo, context, game)

    /**
     * Kind 0 stores the continuation last, in arg3, after the draft text and the moved flag.
     */
    constructor(
        host: MutableState<BoardUpdateScope?>,
        continuation: (BoardUpdateScope, String?, Boolean) -> Unit,
        draft: MutableState<String>,
        moved: MutableState<Boolean>,
    ) : this(0, host, draft, moved, continuation)

    /**
     * Kind 4 stores only the state holders, so the launch gets whatever difficulty and counts they
     * hold when invoked, not at construction.
     */
    constructor(
        launch: DifficultyLaunchAction,
        difficulty: MutableState<Difficulty>,
        firstValue: MutableIntState,
        secondValue: MutableIntState,
    ) : this(4, difficulty, launch, firstValue, secondValue)

    /**
     * Keeps the parameters in order as arg0..arg3, with the kind passed last. The caller must pass
     * a kind whose branch casts the slots to these runtime types, or invoke fails with a
     * ClassCastException.
     */
    constructor(
        subject: Enum<*>,
        first: Any?,
        second: Any?,
        payload: Serializable,
        kind: Int,
    ) : this(kind, subject, first, second, payload)

    /**
     * Moves the state into arg0 and shifts the other three into arg1..arg3. This matches branches
     * such as kinds 1, 5 and 7, which cast arg0 to a MutableState<Boolean> and set it to true
     * while a game is still running.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        state: MutableState<*>,
        kind: Int,
    ) : this(kind, state, first, second, third)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val kind = kind
        if (kind == 0) {
            // Nothing runs until host holds a scope, so a null scope makes the call a no-op.
            val state = arg0 as MutableState<BoardUpdateScope?>
            val value = state.value
            if (value != null) {
                val uiState = arg1 as MutableState<String>
                val trim = uiState.value.trim()
                // Whitespace-only drafts become null, so "  hi " passes "hi" and "   " passes
                // null.
                val note = if (trim.isBlank()) null else trim
                val moved = (arg2 as MutableState<Boolean>).value
                (arg3 as (BoardUpdateScope, String?, Boolean) -> Unit).invoke(value, note, moved)
            }
        } else if (kind == 1) {
            val uiState = arg3 as State<ChessUiState>
            // While the phase is neither FINISHED nor ERROR, the call only raises the flag in
            // arg0. Once the game is over, the session is started and then navigation runs, in
            // that order.
            if (uiState.value.phase != GamePhase2.FINISHED && uiState.value.phase != GamePhase2.ERROR) {
                (arg0 as MutableState<Boolean>).value = true
            } else {
                (arg1 as GameSession).onStart()
                (arg2 as NavAction).invoke()
            }
        } else if (kind == 2) {
            val game = arg0 as GameType
            // For games that are not live, the message in arg3 is shown as a short toast (duration
            // 0 is LENGTH_SHORT) instead of calling the callback.
            if (game.live) {
                (arg1 as (GameType) -> Unit).invoke(game)
            } else {
                Toast.makeText(arg2 as Context, arg3 as String, 0).show()
            }
        } else if (kind == 3) {
            val selected = arg0 as MutableState<Difficulty>
            val difficulty = arg1 as Difficulty
            selected.value = difficulty
            val context = arg2 as Context
            val game = arg3 as GameType
            // Mode 0 is MODE_PRIVATE, and apply writes asynchronously. The key is "diff_" plus the
            // game id, and the stored value is the enum name.
            context.getSharedPreferences("kw_game_hub", 0).edit()
                .putString("diff_" + game.id, difficulty.name).apply()
        } else if (kind != 4) {
            if (kind == 5) {
                val uiState = arg3 as State<MindUiState>
                // Same pattern as kind 1, except that finishing resets the duel controller before
                // navigating.
                if (uiState.value.phase != DuelPhase.FINISHED && uiState.value.phase != DuelPhase.ERROR) {
                    (arg0 as MutableState<Boolean>).value = true
                } else {
                    (arg1 as DuelController).onReset()
                    (arg2 as NavAction).invoke()
                }
            } else if (kind != 6) {
                if (kind == 7) {
                    val uiState = arg3 as State<TttState>
                    // Same pattern as kind 1, except that the tic-tac-toe session is closed before
                    // navigating.
                    if (uiState.value.phase != GameStatus.FINISHED && uiState.value.phase != GameStatus.ERROR) {
                        (arg0 as MutableState<Boolean>).value = true
                    } else {
                        (arg1 as Session).close()
                        (arg2 as NavAction).invoke()
                    }
                } else {
                    // This branch handles kind 8 and every other kind outside 0..7. Picking the
                    // current period again does nothing; otherwise arg2 runs before the new period
                    // is passed to arg3.
                    val current = arg0 as ChallengePeriod
                    val period = arg1 as ChallengePeriod
                    if (current != period) {
                        (arg2 as () -> Unit).invoke()
                        (arg3 as PeriodChangeAction).invoke(period)
                    }
                }
            } else {
                (arg0 as MutableState<Boolean>).value = true
                (arg1 as MutableState<Boolean>).value = false
                val context = arg2 as Context
                val game = arg3 as GameType
                // Uses the application context and a different preferences file than kind 3, with
                // the key "howto_" plus the game id.
                context.applicationContext.getSharedPreferences("kw_mind_games", 0).edit()
                    .putBoolean("howto_" + game.id, true).apply()
            }
        } else {
            // Reads the current values at call time and hands them to the launch action.
            val difficulty = (arg0 as MutableState<Difficulty>).value
            val firstValue = (arg2 as MutableIntState).intValue
            val secondValue = (arg3 as MutableIntState).intValue
            (arg1 as DifficultyLaunchAction).invoke(difficulty, firstValue, secondValue)
        }
    }
}
