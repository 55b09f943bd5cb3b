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
            2      -> onSnakesUiState(value as UiState)
            // Kind 0, home's events, moved to HomeEventCollector.kt (app/navigation).
            else   -> Unit
        }
    }

    // ---- ralsatra side effects: app/ralsatra/RalsatraSideEffects.kt -------------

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
                SnakesNotice.BITTEN -> activeHost.viewContext.getString(2131690160)
                SnakesNotice.EXTRA_ROLL -> activeHost.viewContext.getString(2131690164)
                SnakesNotice.CLIMBED -> activeHost.viewContext.getString(2131690163)
                SnakesNotice.THREE_SIXES -> activeHost.viewContext.getString(2131690168)
                SnakesNotice.BOUNCED_BACK -> activeHost.viewContext.getString(2131690161)
                SnakesNotice.PLAYER_LEFT -> activeHost.viewContext.getString(2131690254, ui.noticeName ?: "")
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
