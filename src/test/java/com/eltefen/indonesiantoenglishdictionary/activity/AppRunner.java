/*
 * Test helpers that walk the app through its real start-up. launch clears the static word lists on
 * SplashActivity, builds the splash and waits for the background load. It then advances the main
 * looper past the splash delay and returns the intent the splash started. startMain, follow and
 * click each build the next activity from the intent the previous one recorded, so each call
 * relies on that activity having just started exactly one activity. Every helper ends by idling
 * the main looper, so posted work and toasts are in place before a test asserts.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/**
 * Drives the app the way a person does: from SplashActivity on, following each started activity.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Launches SplashActivity with the given extras and returns the intent it starts after its delay. */
    public static Intent launch(Intent extras) {
        // Clearing both lists first makes awaitWordLists wait for this launch's load, instead of
        // returning at once on lists left by an earlier test.
        SplashActivity.englishWords = null;
        SplashActivity.indonesianWords = null;
        Activity splash = Robolectric.buildActivity(SplashActivity.class, extras).setup().get();
        awaitWordLists();
        // This advances Robolectric's simulated clock by five seconds so the splash's delayed work
        // runs; it does not sleep the test thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Returns null if the splash has started nothing by then.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Waits until the word lists, which load in the background while the splash shows, are in. */
    public static void awaitWordLists() {
        // Polls at most 500 times with a 10 ms park each, so it gives up after about 5 s without
        // failing; callers assert on the lists afterwards.
        for (int i = 0; i < 500 && (SplashActivity.englishWords == null || SplashActivity.indonesianWords == null); i++) {
            LockSupport.parkNanos(10_000_000);
            // Idling each round lets any work posted to the main looper run, in case the lists are
            // set from there.
            idle();
        }
    }

    /**
     * Asserts that the splash chose MainActivity, then builds MainActivity from that same intent
     * so its extras reach it.
     */
    public static MainActivity startMain() {
        Intent next = launch(new Intent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Opens the activity that from started last, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T click(Activity on, int viewId, Class<T> opens) {
        on.findViewById(viewId).performClick();
        return follow(on, opens);
    }

    public static void clickItem(ListView list, int position) {
        // Builds a fresh row through the adapter so a click can be delivered without the list
        // being laid out; the item id comes from the adapter at the same position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
