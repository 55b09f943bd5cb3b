package app.drawable

import android.graphics.drawable.Drawable

/**
 * Invalidation and scheduling helper that forwards events from the child
 * drawable to Compose-observable state via the provided [animationState].
 */
internal class DrawableInvalidator(
    private val animationState: ChessActions
) : Drawable.Callback {

    /**
     * Increments the frame counter and stores the drawable's current size.
     */
    override fun invalidateDrawable(d: Drawable) {
        // Bumping the counter changes observed state even when the size is unchanged, so readers
        // of frame recompose on every invalidation.
        animationState.frame.value = animationState.frame.value + 1
        animationState.size.value = animationState.drawable.sizeOf()
    }

    /**
     * Schedules a runnable on the main handler.
     */
    override fun scheduleDrawable(d: Drawable, what: Runnable, l: Long) {
        // The time from the drawable is in uptime milliseconds, the same clock postAtTime expects.
        MainHandlerProvider.instance.value.postAtTime(what, l)
    }

    /**
     * Removes a scheduled runnable from the main handler.
     */
    override fun unscheduleDrawable(d: Drawable, what: Runnable) {
        MainHandlerProvider.instance.value.removeCallbacks(what)
    }
}
