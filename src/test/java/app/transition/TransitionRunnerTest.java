/*
 * Drives TransitionRunner on a laid-out FrameLayout holding one GONE child. CountingTransition
 * counts clones and ends in static counters that layOut resets. The first test shows that
 * beginTransition clones the given transition, exits and clears the root's current scene, and
 * skips a second begin while one is pending. It then shows that the next pre-draw fades in the
 * child that became visible, until the transition ends once. The second test shows that detaching
 * the root before its pre-draw ends the pending transition.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TransitionRunnerTest {
    /**
     * Static so the counts include clones, which are separate instances of the same class.
     */
    private static final AtomicInteger clones = new AtomicInteger();
    private static final AtomicInteger ends = new AtomicInteger();

    /** The default fade, counting its clones and ends. */
    public static class CountingTransition extends DefaultTransition {
        @Override
        public Transition clone() {
            clones.incrementAndGet();
            return super.clone();
        }

        @Override
        public void endTransition(boolean skipToEnd) {
            ends.incrementAndGet();
            super.endTransition(skipToEnd);
        }
    }

    private FrameLayout root;
    private View child;

    @Before
    public void layOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        child = new View(activity);
        // The child starts GONE, so making it VISIBLE later is a change that DefaultTransition
        // fades.
        child.setVisibility(View.GONE);
        root.addView(child, 10, 10);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the activity lay out root, and the assertion stops the test if that did
        // not happen.
        assertTrue(ViewCompat.isLaidOut(root));
        // Reset after setup because the counters are static and carry over between tests.
        clones.set(0);
        ends.set(0);
    }

    @Test
    public void childShownAfterBeginFadesInFromTheNextPreDraw() {
        AtomicInteger exits = new AtomicInteger();
        TransitionScene.setCurrentScene(root, new TransitionScene(exits::incrementAndGet));
        TransitionRunner.beginTransition(root, new CountingTransition());
        TransitionRunner.beginTransition(root, new CountingTransition());
        // Two begins yield one clone, so the second begin on a root with a pending transition is
        // skipped.
        assertEquals(1, clones.get());
        // The previous scene's exit action ran once, and the root no longer has a current scene.
        assertEquals(1, exits.get());
        assertNull(TransitionScene.getCurrentScene(root));
        // The change is made after beginTransition and before the pre-draw.
        child.setVisibility(View.VISIBLE);

        // Calls the pre-draw listeners directly instead of waiting for a frame.
        root.getViewTreeObserver().dispatchOnPreDraw();
        // Just after the pre-draw, the fade has started from alpha 0, one transition runs on root,
        // and root is no longer pending.
        assertEquals(0f, child.getAlpha(), 0.01f);
        assertEquals(1, TransitionRunner.getRunningTransitions().get(root).size());
        assertFalse(TransitionRunner.pendingGroups.contains(root));
        // The test expects one second of looper time to finish the fade. Afterwards alpha is 1,
        // root's running list is empty, and endTransition has run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, child.getAlpha(), 0.01f);
        assertTrue(TransitionRunner.getRunningTransitions().get(root).isEmpty());
        assertEquals(1, ends.get());
    }

    @Test
    public void rootDetachedBeforeItsPreDrawEndsTheTransition() {
        TransitionRunner.beginTransition(root, new CountingTransition());
        assertTrue(TransitionRunner.pendingGroups.contains(root));
        ((android.view.ViewGroup) root.getParent()).removeView(root);
        // Removing root from its parent detaches it. That must drop it from pendingGroups, end the
        // transition once and leave no running list for root.
        assertFalse(TransitionRunner.pendingGroups.contains(root));
        assertEquals(1, ends.get());
        assertNull(TransitionRunner.getRunningTransitions().get(root));
    }
}
