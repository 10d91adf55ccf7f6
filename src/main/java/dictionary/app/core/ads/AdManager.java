/*
 * Keeps one app-wide AdManager, created on the first getInstance under a lock. showAd has no
 * effect until init has run. Each init replaces the ad with a new one and starts loading it.
 */
package dictionary.app.core.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial ad shared by the screens: init() asks for one, showAd() shows it once loaded.
 */
public class AdManager {
    private static AdManager instance;
    private final Context context;
    private InterstitialAd interstitialAd;

    private AdManager(Context context) {
        // Keeps the application context rather than the caller's, so the lasting instance holds no
        // screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        // Skipped without retry when init never ran or the ad has not finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
