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

}
