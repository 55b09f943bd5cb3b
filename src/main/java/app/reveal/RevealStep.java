/*
 * Listens to view animations in one of two modes, chosen by the constructor. In mode 0 it is
 * shared by all animators of a RevealSet. It reports the first start and, once the number of ends
 * reaches the animator count, it reports completion and resets the set. In mode 1 it shows a
 * VisibilityTarget's view when the animation starts and applies the stored visibility when it
 * ends, unless the animation was cancelled first.
 */
package app.reveal;

import animation.ActivityHelper;

import androidx.core.view.e0_2;

import widget.VisibilityTarget;

public final class RevealStep extends ActivityHelper {
    // 0: tracks the animators of a RevealSet, 1: applies a visibility to a VisibilityTarget
    public final int kind;
    public final Object target;
    // kind 0: finished animators, kind 1: visibility to apply when the animation ends
    public int count;
    /**
     * In kind 0 this is true once the start has been reported in the current run. In kind 1 it is
     * true once a cancel has been seen.
     */
    public boolean finished;

    public RevealStep(RevealSet revealSet) {
        this.kind = 0;
        this.target = revealSet;
    }

    public RevealStep(VisibilityTarget visibilityTarget, int visibility) {
        this.kind = 1;
        this.target = visibilityTarget;
        this.count = visibility;
    }

    @Override
    public final void onStart() {
        switch (this.kind) {
            case 0:
                // Several animators each fire onStart, so the flag lets only the first one notify
                // the callback.
                if (!this.finished) {
                    this.finished = true;
                    e0_2 listener = ((RevealSet) this.target).callback;
                    if (listener != null) {
                        listener.b();
                    }
                    return;
                }
                return;
            default:
                ((VisibilityTarget) this.target).view.setVisibility(0);
                return;
        }
    }

    @Override
    public final void onEnd() {
        switch (this.kind) {
            case 0:
                int completed = this.count + 1;
                this.count = completed;
                // Example with three animators: ends raise count to 1, 2 and 3, and only at 3 does
                // the completion callback fire.
                if (completed == ((RevealSet) this.target).animators.size()) {
                    RevealSet set = (RevealSet) this.target;
                    e0_2 listener = set.callback;
                    if (listener != null) {
                        listener.c();
                    }
                    // Resetting count, finished and running lets the same set be started again
                    // with a fresh tally.
                    this.count = 0;
                    this.finished = false;
                    set.running = false;
                    return;
                }
                return;
            default:
                // A cancelled animation skips this, so its view stays in whatever state it
                // reached.
                if (!this.finished) {
                    ((VisibilityTarget) this.target).view.setVisibility(this.count);
                    return;
                }
                return;
        }
    }

    @Override
    public void onCancel() {
        switch (this.kind) {
            case 1:
                // This flag makes the onEnd that follows leave the visibility unchanged.
                this.finished = true;
                return;
            default:
                return;
        }
    }
}
