/*
 * The fade subclass of Transition, used as the ready-made default.
 */
package app.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades in the children that became visible.
 */
public class DefaultTransition extends Transition {
    @Override
    protected Animator createAnimator(View child, int startVisibility, int endVisibility) {
        // Hiding or removing a child gets no animation. Only a change to VISIBLE fades, from alpha
        // 0 to 1 with the animator's default duration.
        if (endVisibility != View.VISIBLE) {
            return null;
        }
        return ObjectAnimator.ofFloat(child, View.ALPHA, 0f, 1f);
    }
}
