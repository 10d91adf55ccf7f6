/*
 * Checks two things about start-up. The full launch path must fill both static word lists and land
 * on the first page of the home fragment. The splash must also finish setup before the lists
 * arrive. The second test routes AsyncTask work through threads held on a latch, so the loaders
 * can only run after the splash has been built and checked.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dictionary.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLoadsTheWordListsThenOpensTheMainScreen() {
        MainActivity main = AppRunner.startMain();
        assertTrue(SplashActivity.englishWords.size() > 9000);
        assertTrue(SplashActivity.indonesianWords.size() > 9000);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(0, home.viewPager.getCurrentItem());
    }

    @Test
    public void splashShowsWithoutWaitingForTheWordLists() {
        // Each loader waits until the splash is up, or 5 s at most.
        CountDownLatch shown = new CountDownLatch(1);
        // Every AsyncTask started from here on gets its own thread that blocks on the latch; if
        // the latch is never released, the task still runs after 5 s.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                shown.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start());
        SplashActivity.englishWords = null;
        SplashActivity.indonesianWords = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The list is still null here, which proves setup returned before the loaders ran, since
        // they are held on the latch.
        assertTrue("the splash waited for the word lists", SplashActivity.englishWords == null);
        shown.countDown();
        // Releasing the latch lets the held loaders run; the helper then polls for up to about 5
        // s.
        AppRunner.awaitWordLists();
        assertTrue(SplashActivity.englishWords.size() > 9000);
        assertTrue(SplashActivity.indonesianWords.size() > 9000);
    }
}
