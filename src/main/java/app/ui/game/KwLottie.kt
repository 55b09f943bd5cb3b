package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

/**
 * Lottie wrapper for raw-resource animations. [anim] supplies the `R.raw.*` id.
 *
 * Playback stops while reduce motion is on, while the lifecycle is below
 * RESUMED, and until the animation has been positioned on screen.
 */
@Composable
fun KwLottie(
    anim: EmojiAsset,
    modifier: Modifier,
    loop: Boolean = true,
    isPlaying: Boolean = true,
    /** Recreates the animation state when it changes. */
    restartKey: Any = Unit,
    /** Speed multiplier. */
    speed: Float = 1f,
    /** Accessibility label; no semantics are added when null. */
    contentDescription: String? = null,
) {
    // With reduce motion on, progress is pinned to 1f, so the final frame is drawn still.
    val reduceMotion = rememberReduceMotion()
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(anim.resId))

    // Pause when the app is not resumed.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts from the current lifecycle state, so a composable entering while resumed can play
    // without waiting for an event. Keyed to the owner, so a new owner's state is read again.
    val visible = remember(lifecycleOwner) {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    // Keyed to the owner: when the owner changes, the observer is removed from the old lifecycle
    // before one is added to the new.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            visible.value = event == Lifecycle.Event.ON_RESUME
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Becomes true once the animation has been laid out with a non-empty area.
    val onScreen = remember { mutableStateOf(false) }

    // A new restartKey drops the remembered animation state, so progress begins again from the
    // start.
    val spec = key(restartKey) {
        // With restartOnPlay false, a paused animation resumes from its current progress. Without
        // looping it plays once and stops.
        animateLottieCompositionAsState(
            composition = composition,
            isPlaying = !reduceMotion && visible.value && onScreen.value && isPlaying,
            restartOnPlay = false,
            speed = speed,
            iterations = if (loop) LottieConstants.IterateForever else 1,
        )
    }

    LottieAnimation(
        composition = composition,
        progress = {
            if (reduceMotion) 1f else spec.progress
        },
        modifier = modifier
            .onGloballyPositioned { onScreen.value = !it.boundsInWindow().isEmpty }
            .then(
                if (contentDescription != null) {
                    Modifier.semantics {
                        this.contentDescription = contentDescription
                    }
                } else {
                    // The empty Modifier leaves the chain unchanged when there is no label.
                    Modifier
                },
            ),
    )
}
