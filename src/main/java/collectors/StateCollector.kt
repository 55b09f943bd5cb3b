package collectors

import app.game3.ConnectionMode
import app.game3.FailureCause as SnakesNotice
import app.game3.Phase as SnakesPhase
import app.game3.UiState
import app.game3.computer
import app.game3.seatName
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * The snakes activity's collector of its session's state (app/navigation's SideEffectHandler kind 2, moved here, which
 * SessionCollector names StateCollector): the notices shown on the hint line, pass and play's "whose turn" prompt, and
 * the voice chat started once the room has its players.
 */
internal class StateCollector(
    private val turnSeqRef: Ref.IntRef?,
    private val turnIdxRef: Ref.IntRef?,
    private val noticeSeqRef: Ref.IntRef?,
    private val state: SnakesActivity,
    private val voiceFlagRef: Ref.BooleanRef?,
    private val kind: Int,
) : FlowCollector<UiState> {
    override suspend fun emit(value: UiState) = onSnakesUiState(value)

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
