/*
 * Acts as a no-argument callback that plays a haptic pulse on the given view only when
 * hapticEnabled; type 0 picks its constant by API level, any other type uses a fixed one.
 */
package matchsearch

import android.os.Build
import android.view.View

internal class HapticFeedbackAction(private val type: Int, private val hapticEnabled: Boolean, private val haptic: View) : Function0<Unit> {
    override fun invoke() {
        when (type) {
          0 -> if (hapticEnabled) {
            // CONFIRM (16) exists from API 30; older versions fall back to LONG_PRESS (0).
            haptic.performHapticFeedback(if (Build.VERSION.SDK_INT >= 30) 16 else 0)
          }
          else -> if (hapticEnabled) {
            haptic.performHapticFeedback(3)
          }
        }
    }
}
