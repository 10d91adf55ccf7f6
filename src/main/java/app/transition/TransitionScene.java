/*
 * Tracks the current scene of each scene root and runs a scene's exit action on demand.
 */
package app.transition;

import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * The scene a root shows now; exiting it runs its exit action.
 */
public class TransitionScene {
    /**
     * Static and shared by all roots. Weak keys let a root that is no longer referenced elsewhere
     * drop out together with its scene.
     */
    private static final WeakHashMap<ViewGroup, TransitionScene> currentScenes = new WeakHashMap<>();
    private final Runnable exitAction;

    public TransitionScene(Runnable exitAction) {
        this.exitAction = exitAction;
    }

    public static TransitionScene getCurrentScene(ViewGroup sceneRoot) {
        return currentScenes.get(sceneRoot);
    }

    public static void setCurrentScene(ViewGroup sceneRoot, TransitionScene scene) {
        currentScenes.put(sceneRoot, scene);
    }

    public void exit() {
        // A scene built with a null action exits without effect.
        if (exitAction != null) {
            exitAction.run();
        }
    }
}
