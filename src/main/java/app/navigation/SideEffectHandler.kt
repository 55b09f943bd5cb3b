package app.navigation

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavController
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.navigation.NavigationViewModel
import app.home.HomeEvent
import app.home.NavigateToAIGame
import app.home.NavigateToLudo
import app.home.ShowError
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects side effects by [kind]: home events (kind 0) launch the AI game setup, navigate to
 * Ludo or show a toast; Ralsatra (kind 1) and Snakes (kind 2) UI states show notices,
 * pass-and-play turn prompts and start voice chat once.
 */
internal class SideEffectHandler(
    private val scope: CoroutineScope,
    private val navigator: NavController,
    private val context: Context,
    private val screen: NavigationViewModel,
    private val state: LauncherResultCallback,
    private val kind: Int,
    private val turnSeqRef: Ref.IntRef? = null,
    private val turnIdxRef: Ref.IntRef? = null,
    private val noticeSeqRef: Ref.IntRef? = null,
    private val voiceFlagRef: Ref.BooleanRef? = null,
) : FlowCollector<Any> {

    /**
     * The kind decides both the cast and the host type. A value of the wrong type for the kind
     * fails with ClassCastException.
     */
    override suspend fun emit(value: Any) {
        when (kind) {
            1      -> onRalsatraUi(value as RalsatraUi)
            2      -> onSnakesUiState(value as UiState)
            else   -> {
                when (val event = value as HomeEvent) {
                    is NavigateToAIGame -> scope.launch {
                        executeAutoStart(context, screen, event, state)
                    }
                    is NavigateToLudo -> navigator.navigate(
                        GameViewModel2.createLink(
                            "4P",
                            "ludo",
                        ),
                    )
                    is ShowError -> {
                        Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // ---- ralsatra side effects -------------

    /** Shows notices (resets the turn-indicator key on round change), pass-and-play
     *  "Player N" prompts, and starts voice chat once for online rooms. */
    private fun onRalsatraUi(ui: RalsatraUi) {
        // Kind 1 needs a RalsatraActivity host and non-null refs. Otherwise the cast or a !! throws.
        val activeHost = state as RalsatraActivity
        // Reset the turn-indicator key as soon as the round changes.
        if (ui.round != turnSeqRef!!.element) {
            turnSeqRef.element = ui.round
            // -1 matches no turn index, so the first PLAYING state of a new round prompts again,
            // even when the same seat starts.
            turnIdxRef!!.element = -1
        }
        // A notice shows only when noticeSeq changes, so re-emitted states with the same seq do
        // not repeat it.
        if (ui.noticeSeq != noticeSeqRef!!.element) {
            noticeSeqRef.element = ui.noticeSeq
            val message = when (ui.notice) {
                NoticeKind.FOUL -> activeHost.appContext.getString(2131689562)
                NoticeKind.QUEEN_POCKETED -> activeHost.appContext.getString(2131689567)
                NoticeKind.QUEEN_COVERED -> activeHost.appContext.getString(2131689566)
                NoticeKind.QUEEN_RETURNED -> activeHost.appContext.getString(2131689568)
                NoticeKind.BOARD_CLEARED -> activeHost.appContext.getString(2131689560)
                NoticeKind.NO_POCKET -> activeHost.appContext.getString(2131689564)
                NoticeKind.STRIKER_POCKETED -> activeHost.appContext.getString(2131689569)
                // A null player name is formatted as an empty string.
                NoticeKind.PLAYER_LEFT -> activeHost.appContext.getString(2131690254, ui.noticeName ?: "")
                NoticeKind.RECONNECTING -> activeHost.appContext.getString(2131690255)
                else -> null
            }
            message?.let(activeHost::showMessage)
            // A cancelled match maps to null above, so it gets this long toast instead of
            // showMessage.
            if (ui.notice == NoticeKind.MATCH_CANCELLED) {
                Toast.makeText(
                    activeHost,
                    activeHost.appContext.getString(R.string.onlinegame_canceledbyhost),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        // This prompts only once per turn change, and only while not animating. Until then
        // turnIdxRef stays unchanged so the prompt still fires later.
        if (activeHost.mode == GameMode2.PASS_AND_PLAY &&
            ui.phase == RalsatraPhase.PLAYING && !ui.animating &&
            ui.currentTurn() != turnIdxRef!!.element
        ) {
            turnIdxRef.element = ui.currentTurn()
            // There is no prompt for a computer's turn, or when fewer than two humans are seated.
            ui.currentPlayer()
                ?.takeIf { !it.isComputer && ui.seats.count { seat -> !seat.isComputer } >= 2 }
                ?.let { player ->
                    activeHost.showMessage(
                        activeHost.appContext.getString(
                            R.string.localgame_playertitle,
                            player.name,
                        ),
                    )
                }
        }
        // The flag is set before start, so voice chat starts at most once per refs set, even if
        // start throws.
        activeHost.onlineRoom?.let { room ->
            if (!voiceFlagRef!!.element && ui.seats.size > 1) {
                voiceFlagRef.element = true
                // Peer seat ids for voice chat; blank ids and the user's own id are excluded.
                room.start(ui.seats.map { it.id }.filter { !it.isBlank() && it != activeHost.userId })
            }
        }
    }

}
