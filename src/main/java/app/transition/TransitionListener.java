/*
 * Callback that Transition.endTransition invokes once, passing the transition that ended.
 */
package app.transition;

public interface TransitionListener {
    void onTransitionEnd(Transition transition);
}
