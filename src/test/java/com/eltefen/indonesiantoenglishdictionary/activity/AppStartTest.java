package com.eltefen.indonesiantoenglishdictionary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import dictionary.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLoadsTheWordListsThenOpensTheMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(SplashActivity.englishWords.size() > 9000);
        assertTrue(SplashActivity.indonesianWords.size() > 9000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(
                com.dictionaryenglishindonesian.translateindonesiantoenglish.R.id.frame_container);
        assertEquals(0, home.viewPager.getCurrentItem());
    }
}
