/*
 * Runs one scene change in a fixed order. captureValues(root, true) records children before the
 * change, captureValues(root, false) records them after, then playTransition builds and starts an
 * animator per changed child. pauseTransition, resumeTransition and endTransition act on whichever
 * animators are still running. Listeners hear once, either when the last animator finishes or when
 * the transition is ended early. clone yields a fresh copy with empty state, so one instance can
 * act as a template for many runs.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures the visibility of a scene root's children at the start and at the end of a scene
 * change, then animates the children whose visibility changed.
 */
public abstract class Transition implements Cloneable {
    /**
     * Child views mapped to their visibility at the start capture.
     */
    private HashMap<View, Integer> startValues = new HashMap<>();
    private HashMap<View, Integer> endValues = new HashMap<>();
    private ArrayList<Animator> animators = new ArrayList<>();
    private ArrayList<TransitionListener> listeners = new ArrayList<>();
    /**
     * Set by the first endTransition call. Later calls, including those from finishing or
     * cancelled animators, return at once.
     */
    private boolean ended;

    /**
     * The animator for a child whose visibility went from startVisibility to endVisibility, or
     * null to leave it be.
     */
    protected abstract Animator createAnimator(View child, int startVisibility, int endVisibility);

    @Override
    public Transition clone() {
        try {
            Transition clone = (Transition) super.clone();
            // super.clone copies field references, so without these lines the clone would share
            // maps, animators and listeners with its template.
            clone.startValues = new HashMap<>();
            clone.endValues = new HashMap<>();
            clone.animators = new ArrayList<>();
            clone.listeners = new ArrayList<>();
            clone.ended = false;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    public void captureValues(ViewGroup sceneRoot, boolean start) {
        // Clears before filling, so children removed since an earlier capture do not linger.
        Map<View, Integer> values = start ? startValues : endValues;
        values.clear();
        for (int i = 0; i < sceneRoot.getChildCount(); i++) {
            View child = sceneRoot.getChildAt(i);
            values.put(child, child.getVisibility());
        }
    }

    public void playTransition(ViewGroup sceneRoot) {
        for (Map.Entry<View, Integer> end : endValues.entrySet()) {
            Integer start = startValues.get(end.getKey());
            // Only children present in both captures and with changed visibility animate. A child
            // added after the start capture has no start value and is skipped. A child that went
            // from GONE to VISIBLE calls createAnimator(child, GONE, VISIBLE).
            if (start != null && !start.equals(end.getValue())) {
                Animator animator = createAnimator(end.getKey(), start, end.getValue());
                if (animator != null) {
                    animators.add(animator);
                }
            }
        }
        if (animators.isEmpty()) {
            // With nothing to animate the transition ends at once, so listeners still hear of it.
            endTransition(false);
            return;
        }
        for (Animator animator : animators) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator finished) {
                    // Each finished animator removes itself, and the last one to go ends the
                    // transition. cancel and end also arrive here.
                    animators.remove(finished);
                    if (animators.isEmpty()) {
                        endTransition(false);
                    }
                }
            });
        }
        // Iterates a copy because an animator that ends inside start removes itself from
        // animators.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.start();
        }
    }

    public void pauseTransition(ViewGroup sceneRoot) {
        for (Animator animator : animators) {
            animator.pause();
        }
    }

    public void resumeTransition(ViewGroup sceneRoot) {
        for (Animator animator : animators) {
            animator.resume();
        }
    }

    /**
     * Stops the animations, letting them jump to their end when skipToEnd is true, and tells the
     * listeners once.
     */
    public void endTransition(boolean skipToEnd) {
        if (ended) {
            return;
        }
        ended = true;
        // Iterates a copy because end and cancel fire onAnimationEnd, whose listener removes from
        // animators. Those callbacks then reach endTransition, see ended set and return.
        for (Animator animator : new ArrayList<>(animators)) {
            if (skipToEnd) {
                animator.end();
            } else {
                animator.cancel();
            }
        }
        animators.clear();
        // A copy lets a listener add listeners while being told.
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }
}
