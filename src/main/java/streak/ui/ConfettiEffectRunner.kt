/*
 * Supplies two building blocks: a filled triangle drawn in the accent colour, and the cross-fade
 * used when an animated integer changes value.
 */
package streak.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.ui.theme.AppColors

// Triangle pointing left, filling the canvas.
internal val drawPointerArrow: DrawScope.() -> Unit = {
    val path = Path()
    path.moveTo(size.width, 0f)
    path.lineTo(0f, size.height / 2f)
    path.lineTo(size.width, size.height)
    path.close()
    drawPath(path, AppColors.accent)
}

/**
 * The new value fades in over 160 ms while the old one fades out over 120 ms, both starting at
 * once.
 */
internal val countTransitionSpec: AnimatedContentTransitionScope<Int>.() -> ContentTransform = {
    fadeIn(tween(160)) togetherWith fadeOut(tween(120))
}
