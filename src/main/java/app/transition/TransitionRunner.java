/*
 * Runs a transition on a scene root across one layout pass. beginTransition marks the root as
 * pending, pauses the transitions already running on it, captures start values into a clone, exits
 * the current scene, and then registers GroupAttachListener. On the next pre-draw, the listener
 * records the clone in this thread's running-transitions map, captures end values, resumes the
 * paused transitions and plays the clone. If the root detaches first, the listener drops the
 * pending mark, resumes the running transitions and ends the clone. The static pendingGroups list
 * stops a second begin on the same root until one of those two callbacks has run.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransitionRunner {
    /**
     * Used whenever beginTransition gets null; only clones of it are ever run, so it is never
     * changed by a run.
     */
    private static Transition defaultTransition = new DefaultTransition();
    /**
     * Each thread gets its own map, held weakly, so it can be collected once no caller or end
     * listener still holds it; getRunningTransitions then builds a fresh empty one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
            new ThreadLocal<>();
    /**
     * A root stays in this list from beginTransition until its pre-draw or detach callback removes
     * it; while it is listed, further begin calls for that root are ignored.
     */
    static ArrayList<ViewGroup> pendingGroups = new ArrayList<>();

    /**
     * Returns this thread's live map, or stores and returns a new empty map when none was set or
     * the old one was collected.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                TransitionRunner.runningTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> map = runningTransitions.get();
            if (map != null) {
                return map;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> map = new ArrayMap<>();
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> mapReference =
                new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(map);
        TransitionRunner.runningTransitions.set(mapReference);
        return map;
    }

    public static void beginTransition(ViewGroup sceneRoot, Transition transition) {
        // A root that is not yet laid out has no start state to capture, so nothing runs; a second
        // call before the next frame is dropped because the root is already pending.
        if (!pendingGroups.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            pendingGroups.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            // From here on the code works with the clone, so the listeners and values it gains are
            // not put on the caller's object or on the default.
            Transition transitionClone = transition.clone();
            // Pause running transitions and exit the current scene
            startTransition(sceneRoot, transitionClone);
            // finally, add listeners to start all incoming transitions when
            // the layout pass is complete
            TransitionScene.setCurrentScene(sceneRoot, null);
            addGroupListeners(sceneRoot, transitionClone);
        }
    }

    /**
     * One listener object serves both callbacks; whichever fires first unregisters both, so the
     * transition is either played or ended, never both.
     */
    private static void addGroupListeners(ViewGroup sceneRoot, Transition transitionClone) {
        if (transitionClone != null && sceneRoot != null) {
            GroupAttachListener groupAttachListener = new GroupAttachListener(transitionClone, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(groupAttachListener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(groupAttachListener);
        }
    }

    private static void startTransition(ViewGroup sceneRoot, Transition transitionClone) {
        // pause all running transitions of this scene root
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        // Paused transitions stay in the map; onPreDraw or onViewDetachedFromWindow resumes them
        // later.
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.pauseTransition(sceneRoot);
            }
        }
        if (transitionClone != null) {
            // Start capture (flag true) happens before the scene changes; the matching end capture
            // (flag false) comes in onPreDraw, after layout.
            transitionClone.captureValues(sceneRoot, true);
        }
        // exit the current scene
        TransitionScene currentScene = TransitionScene.getCurrentScene(sceneRoot);
        if (currentScene != null) {
            currentScene.exit();
        }
    }

    private static class GroupAttachListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        ViewGroup sceneRoot;
        Transition transition;


        GroupAttachListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // If the root is no longer pending there is nothing to play; returning true still lets
            // the frame draw.
            if (!pendingGroups.remove(sceneRoot)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                    getRunningTransitions();
            ArrayList<Transition> currentTransitions =
                    runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // The copy is taken before the new transition is added, so only the earlier ones
                // are resumed below, not the one about to play.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(transition);
            // Keeps the root's list limited to transitions that have not ended yet.
            transition.addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            // End values are read now, after the layout pass and before drawing, and must come
            // before playTransition.
            transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resumeTransition(sceneRoot);
                }
            }
            transition.playTransition(sceneRoot);
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // When the root detaches before drawing, removing it from pendingGroups lets a later
            // beginTransition run again; the paused transitions are resumed and the clone is ended
            // instead of played.
            removeListeners();
            pendingGroups.remove(sceneRoot);
            ArrayList<Transition> currentTransitions = getRunningTransitions().get(sceneRoot);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition currentTransition : currentTransitions) {
                    currentTransition.resumeTransition(sceneRoot);
                }
            }
            transition.endTransition(true);
        }
    }

}
