package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal class PulseAnimation2(
	private val state: MindUi,
	private val alphaAnimatable: Animatable<Float, AnimationVector1D>,
) {
	// Jumps to full alpha, then fades out over 450 ms.
	suspend fun run() {
		// No pulse before the first correct answer; a new call restarts from full alpha, even
		// mid-fade.
		if (state.correctSeq <= 0) return
		alphaAnimatable.snapTo(1f)
		alphaAnimatable.animateTo(0f, tween(450))
	}
}
