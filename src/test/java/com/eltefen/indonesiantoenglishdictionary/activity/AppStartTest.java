package com.eltefen.indonesiantoenglishdictionary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
