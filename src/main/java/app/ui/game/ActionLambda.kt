/*
 * Bundles several no-argument Compose callbacks into one Function0 whose invoke branches on kind:
 * it reads a progress value, flips a boolean state, opens a download page, or cancels a job and
 * resets a status. Callers choose the branch through the constructor. The general constructor
 * takes kind directly, while the other two fix kind to 4 or 3 and place their arguments into
 * target and callback. Each branch reads target, flag and callback through unchecked casts, so a
 * caller must pass the types that the chosen kind expects.
 */
package app.ui.game

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.navigation.CreateRoomRoute
import app.status.IdleStatus
import app.status.StoppedStatus
import com.airbnb.lottie.compose.LottieAnimationState
import com.zalritec.khelwala.core.model.GameType
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Job
import app.account.screen.ActionLambda as AccountActionLambda

// No-argument lambdas sharing one flag and two captured values; [kind] selects which one runs.
class ActionLambda : Lambda<Any?>, Function0<Any?> {
    val kind: Int
    val flag: Boolean
    val target: Any?
    val callback: Any?

    constructor(kind: Int, target: Any?, flag: Boolean, callback: Any?) : super(0) {
        this.kind = kind
        this.flag = flag
        this.target = target
        this.callback = callback
    }

    constructor(context: Context, flag: Boolean, onDone: () -> Any?) : super(0) {
        kind = 4
        target = context
        this.flag = flag
        callback = onDone
    }

    constructor(navController: NavController, gameType: GameType, flag: Boolean) : super(0) {
        kind = 3
        target = navController
        callback = gameType
        this.flag = flag
    }

    override fun invoke(): Any? {
        when (kind) {
            // Kind 0 returns a progress number. It comes from the FixedProgress in target when
            // flag is set, and otherwise from the Lottie animation state held in callback.
            0 -> {
                return if (flag) {
                    (target as FixedProgress).progress
                } else {
                    (callback as LottieAnimationState).value
                }
            }

            // With flag set, kind 1 only marks the boolean state in callback as true. Without
            // flag, it runs the account action in target instead.
            1 -> {
                if (flag) {
                    (callback as MutableState<Boolean>).value = true
                } else {
                    (target as AccountActionLambda).invoke()
                }
                return Unit
            }

            // Kind 2 always calls callback, and runs target first only when flag is false.
            2 -> {
                if (!flag) {
                    (target as () -> Any?).invoke()
                }
                (callback as () -> Any?).invoke()
                return Unit
            }

            4 -> {
                val context = target as Context
                // Any exception from startActivity, for example when no app can handle the view
                // intent, is caught here so that the steps below still run.
                try {
                    context.startActivity(
                        Intent("android.intent.action.VIEW", Uri.parse("https://app-downloads.example/downloads/latest.apk"))
                            .addFlags(268435456)
                    )
                } catch (e: Exception) {
                }
                // The callback runs only when flag is false, whether or not the activity started.
                if (!flag) {
                    (callback as () -> Any?).invoke()
                }
                return Unit
            }

            else -> {
                // Cancels the job held in target, if there is one. It then sets the status state
                // to StoppedStatus when flag is true, or to IdleStatus otherwise.
                val job = (target as MutableState<Job?>).value
                job?.cancel(null)
                val status = if (flag) StoppedStatus else IdleStatus
                (callback as MutableState<Any>).value = status
                return Unit
            }
        }
    }
}
