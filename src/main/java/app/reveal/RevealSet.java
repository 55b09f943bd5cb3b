/*
 * Groups view animators so that they start and cancel together with a shared duration,
 * interpolator and callback. start applies the shared settings to each animator and starts its
 * view's animation. One RevealStep instance, shared by every animator, reports the first start and
 * the last end to the callback. The running flag stops start and cancel from repeating.
 */
package app.reveal;

import animation.ActivityHelper;

import android.view.View;
import android.view.animation.BaseInterpolator;

import androidx.core.view.d0_2;

import java.util.ArrayList;
import java.util.Iterator;

public final class RevealSet {
    public final ArrayList animators;
    public ActivityHelper callback;
    /**
     * A negative value, initially -1, leaves each animator's own duration unchanged.
     */
    public long duration;
    public BaseInterpolator interpolator;
    public boolean running;
    /**
     * Every animator gets this same listener, so its count can tell when the last of them has
     * ended.
     */
    public final RevealStep stepListener;

    public RevealSet() {
        this.duration = -1L;
        this.stepListener = new RevealStep(this);
        this.animators = new ArrayList();
    }

    /**
     * Does nothing unless start has run and the set has not been reset since.
     */
    public final void cancel() {
        if (!this.running) {
            return;
        }
        Iterator iter = this.animators.iterator();
        while (iter.hasNext()) {
            ((d0_2)iter.next()).b();
        }
        this.running = false;
    }

    public final void start() {
        if (this.running) {
            return;
        }
        Iterator iter = this.animators.iterator();
        while (iter.hasNext()) {
            d0_2 animator = (d0_2)iter.next();
            long animDuration = this.duration;
            // The duration only overrides an animator when it is 0 or more, so the default -1 is
            // never passed on.
            if (animDuration >= 0L) {
                animator.c(animDuration);
            }
            BaseInterpolator currentInterpolator = this.interpolator;
            if (currentInterpolator != null) {
                // The view is read through animator.a and may come back null. In that case this
                // animator gets no interpolator and is not started.
                View interpolatedView = (View)animator.a.get();
                if (interpolatedView != null) {
                    interpolatedView.animate().setInterpolator(currentInterpolator);
                }
            }
            // The step listener is attached only when a callback exists.
            if (this.callback != null) {
                animator.d(this.stepListener);
            }
            View view = (View)animator.a.get();
            if (view != null) {
                view.animate().start();
            }
        }
        this.running = true;
    }
}
