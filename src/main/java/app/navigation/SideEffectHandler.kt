package app.navigation

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.navigation.NavController
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.navigation.NavigationViewModel
import app.home.HomeEvent
import app.home.NavigateToAIGame
import app.home.NavigateToLudo
import app.home.ShowError
import app.dradato.GameMode2
import app.dradato.NoticeKind
import app.dradato.RalsatraPhase
import app.dradato.RalsatraUi
import app.game3.ConnectionMode
import app.game3.FailureCause as SnakesNotice
import app.game3.Phase as SnakesPhase
import app.game3.UiState
import app.game3.computer
import app.game3.seatName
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
    private val scope: CoroutineScope?,
    private val navigator: NavController?,
    private val context: Context?,
    private val screen: NavigationViewModel?,
    private val state: Any,
    private val kind: Int,
    private val turnSeqRef: Ref.IntRef? = null,
    private val turnIdxRef: Ref.IntRef? = null,
    private val noticeSeqRef: Ref.IntRef? = null,
    private val voiceFlagRef: Ref.BooleanRef? = null,
) : FlowCollector<Any> {

    /** Kinds 1 and 2: the carrom or snakes activity ([state]) with its refs; no navigation. */
    constructor(
        turnSeqRef: Ref.IntRef,
        turnIdxRef: Ref.IntRef,
        noticeSeqRef: Ref.IntRef,
        state: Any,
        voiceFlagRef: Ref.BooleanRef,
        kind: Int,
    ) : this(null, null, null, null, state, kind, turnSeqRef, turnIdxRef, noticeSeqRef, voiceFlagRef)

    /**
     * The kind decides both the cast and the host type. A value of the wrong type for the kind
     * fails with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any) {
        when (kind) {
            1      -> onRalsatraUi(value as RalsatraUi)
            2      -> onSnakesUiState(value as UiState)
            else   -> {
                when (val event = value as HomeEvent) {
                    is NavigateToAIGame -> scope!!.launch {
                        launchAiGame(context!!, screen!!, event.aiGameResult, state as ActivityResultLauncher<Intent>)
                    }
                    is NavigateToLudo -> navigator!!.navigate(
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

    /** Mirror of [onRalsatraUi] for Snakes: turn-indicator reset on round change, notices → hint,
     *  pass-and-play "Player N" prompts, voice-chat start once. */
    private fun onSnakesUiState(ui: UiState) {
        // Kind 2 needs a SnakesActivity host and non-null refs, the same as Ralsatra.
        val activeHost = state as SnakesActivity
        if (ui.round != turnSeqRef!!.element) {
            turnSeqRef.element = ui.round
            turnIdxRef!!.element = -1
        }
        // Notices are deduplicated by sequence number, as in Ralsatra.
        if (ui.noticeSeq != noticeSeqRef!!.element) {
            noticeSeqRef.element = ui.noticeSeq
            val hint = when (ui.notice) {
                SnakesNotice.SNAKE -> activeHost.viewContext.getString(2131690160)
                SnakesNotice.SIX -> activeHost.viewContext.getString(2131690164)
                SnakesNotice.LADDER -> activeHost.viewContext.getString(2131690163)
                SnakesNotice.THREE_SIXES -> activeHost.viewContext.getString(2131690168)
                SnakesNotice.OVERSHOOT -> activeHost.viewContext.getString(2131690161)
                SnakesNotice.LEFT -> activeHost.viewContext.getString(2131690254, ui.noticeName ?: "")
                SnakesNotice.RECONNECTING -> activeHost.viewContext.getString(2131690255)
                else -> null
            }
            hint?.let(activeHost::showHint)
        }
        if (activeHost.mode == ConnectionMode.PASS_AND_PLAY &&
            ui.phase == SnakesPhase.PLAYING && !ui.busy &&
            ui.current != turnIdxRef!!.element
        ) {
            turnIdxRef.element = ui.current
            // If ui.current is out of range, getOrNull gives null and no prompt is shown.
            ui.seats.getOrNull(ui.current)
                ?.takeIf { !it.computer && ui.seats.count { s -> !s.computer } >= 2 }
                ?.let { s ->
                    activeHost.showHint(
                        activeHost.viewContext.getString(
                            R.string.localgame_playertitle,
                            s.seatName,
                        ),
                    )
                }
        }
        activeHost.voiceSession?.let { session ->
            if (!voiceFlagRef!!.element && ui.seats.size > 1) {
                voiceFlagRef.element = true
                // Peer ids exclude blanks and the user's own id.
                session.start(ui.seats.map { it.id }.filter { !it.isBlank() && it != activeHost.userId })
            }
        }
    }
}
