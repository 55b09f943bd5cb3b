/*
 * Runnable that picks one of five jobs by a and runs it on b: one frame of an auto-scroll
 * animation, a call to c.j_2.m that tolerates two known post-save failures, a loop that drains
 * ready tasks from a task runner, clearing z0_2's m before refreshing its drawable state, or
 * calling l() on a Toolbar menu's presenter. Each branch casts b to its own type, so a and b must
 * be paired correctly when constructed or the cast throws ClassCastException.
 */
package S

import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import n.z0_2
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

class b_2(@JvmField val b: Any, @JvmField val a: Int) : Runnable {
    override fun run() {
        when (a) {
            0 -> {
                // One step of the auto-scroll animation; re-posts itself while active
                val helper = b as h_2
                if (helper.p) {
                    val scroller = helper.a
                    // On the first frame after a start, n resets the scroller's timing: start time
                    // and last-delta time become now, the stop time g becomes -1, and h is set to
                    // 0.5.
                    if (helper.n) {
                        helper.n = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.e = startTime
                        scroller.g = -1L
                        scroller.f = startTime
                        scroller.h = 0.5f
                    }
                    // Stops the loop once a stop time g has been set and i ms have passed since
                    // it, or as soon as helper.e() returns false.
                    if (scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i
                        || !helper.e()
                    ) {
                        helper.p = false
                    } else {
                        val view = helper.c
                        // The first scrolling frame sends the view an ACTION_CANCEL event, so any
                        // touch sequence in progress ends before scrolling begins.
                        if (helper.o) {
                            helper.o = false
                            val now = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(now, now,
                                    MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0)
                            view.onTouchEvent(event)
                            event.recycle()
                        }
                        if (scroller.f == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.a(currentTime)
                        val elapsed = currentTime - scroller.f
                        scroller.f = currentTime
                        // Scales elapsed time by 4v - 4v squared; for value 0.5 that factor is 1,
                        // so 16 ms elapsed with d = 10 scrolls 160 pixels.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.d).toInt()
                        helper.r.scrollListBy(delta)
                        // Re-posting for the next animation frame keeps the loop running until p
                        // is cleared.
                        view.postOnAnimation(this)
                    }
                }
            }
            1 -> {
                // Ignores the two known failures of running this after the state was saved
                try {
                    c.j_2.m(b as c.j_2)
                } catch (e: IllegalStateException) {
                    if (!TextUtils.equals(e.message,
                                    "Can not perform this action after onSaveInstanceState")) {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    if (!TextUtils.equals(e.message,
                                    "Attempt to invoke virtual method 'android.os.Handler "
                                            + "android.app.FragmentHostCallback.getHandler()' "
                                            + "on a null object reference")) {
                        throw e
                    }
                }
            }
            2 -> {
                // Runs ready tasks until none is left; if one throws, this runnable is handed back to the executor
                while (true) {
                    val runner = b as h4.c_2
                    // Takes the next ready task while holding the runner's lock; null ends the
                    // loop and this run.
                    val task = synchronized(runner) { runner.c() } ?: return
                    val queue = task.c!!
                    val loggable = h4.c_2.i.isLoggable(Level.FINE)
                    val startNs: Long
                    if (loggable) {
                        startNs = System.nanoTime()
                        n4.l_2.d(task, queue, "starting")
                    } else {
                        // -1 marks that timing is off, so no elapsed time is logged.
                        startNs = -1L
                    }
                    try {
                        h4.c_2.a(runner, task)
                    } catch (e: Throwable) {
                        try {
                            (runner.a.b as ThreadPoolExecutor).execute(this)
                            throw e
                        } finally {
                            if (loggable) {
                                n4.l_2.d(task, queue, "failed a run in " + n4.l_2.q(System.nanoTime() - startNs))
                            }
                        }
                    }
                    if (loggable) {
                        n4.l_2.d(task, queue, "finished run in " + n4.l_2.q(System.nanoTime() - startNs))
                    }
                }
            }
            3 -> {
                val view = b as z0_2
                view.m = null
                view.drawableStateChanged()
            }
            else -> {
                // Covers every a other than 0 to 3; nothing happens when the toolbar has no menu
                // view or the menu has no presenter.
                val menuView = (b as Toolbar).a
                if (menuView != null) {
                    val presenter = menuView.u
                    if (presenter != null) {
                        presenter.l()
                    }
                }
            }
        }
    }
}
