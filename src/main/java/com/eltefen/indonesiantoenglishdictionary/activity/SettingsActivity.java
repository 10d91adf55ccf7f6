/*
 * Runs a settings screen with one switch that stores the notification choice and schedules or
 * cancels two alarms through NotificationScheduler, plus a banner ad. onCreate builds the views,
 * the ad view and the ad manager, then reads the stored flag into the switch. A Handler drives ad
 * loading: onResume posts adReloadRunnable at once, which calls loadAd. While offline, loadAd
 * re-posts the runnable every 10 seconds until a load is sent or onPause removes it. onDestroy
 * destroys the ad view and sets it to null, so no ad method may run after that.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.prefs.SpanishToEnglishPrefs;
import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.eltefen.indonesiantoenglishdictionary.notifications.NotificationScheduler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.ads.AdManager;
import dictionary.app.core.analytics.AnalyticsTracker;

public class SettingsActivity extends AppCompatActivity {

  /**
   * Assigned in setupAdView and set to null by destroyAd; the lifecycle methods and the listener
   * all use this one instance.
   */
  private AdView adView;
  private NotificationScheduler notificationScheduler;
  /**
   * Mirrors the stored preference. It is read in onCreate and rewritten by the switch listener on
   * every toggle.
   */
  private boolean notificationsEnabled = false;
  private SwitchCompat notificationSwitch;
  private SpanishToEnglishPrefs preferences;
  private Toolbar toolbar;
  private AnalyticsTracker analytics;
  /**
   * Created when the activity is constructed, so it posts to the main thread's looper. It only
   * ever posts or removes adReloadRunnable.
   */
  private final Handler handler = new Handler();
  //delay (ms) before the next ad load attempt
  private int retryDelay = 3 * 1000;
  //retry delay (ms) used while offline
  private int offlineRetryDelay = 10 * 1000;
  //reloads the banner ad
  private Runnable adReloadRunnable = new Runnable() {
    @Override
    public void run() {
      Log.v("Ads", "Recall");
      loadAd();
    }
  };

  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    // getSupportActionBar returns the toolbar only after this call, so the three calls below
    // depend on this order.
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.settings));
    //Toolbar elevation is only available from Lollipop on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    // The switch is looked up here, so initToolbar must run before onCreate reads the preference
    // into it.
    notificationSwitch = (SwitchCompat) findViewById(R.id.notification_switch);
  }

  /**
   * Only visibility changes here: a failed load hides the banner and a loaded ad shows it.
   * Reloading is left to the handler loop in startAd and loadAd.
   */
  private void setupAdListener() {
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        Log.d("Ads", "onAdClosed");
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        //Code to be executed when an ad request fails.
        Log.d("Ads", "onAdFailedToLoad: " + adErrorMessage(errorCode));
        adView.setVisibility(View.GONE);
      }

      @Override
      public void onAdLeftApplication() {
        Log.d("Ads", "onAdLeftApplication");
      }

      @Override
      public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        Log.d("Ads", "onAdLoaded");
        adView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAdOpened() {
        // Code to be executed when an ad opening an overlay that covers the screen.
        Log.d("Ads", "onAdOpened");
      }
    });
  }

  private void initAdManager() {
    AdManager adManager = AdManager.getInstance(this);
    adManager.init();
  }

  //load the actual ad
  private final void loadAd() {
    // Online, this sends a default request whose result reaches the listener above. Offline, it
    // removes any pending runnable before re-posting it, so at most one reload is queued. Example:
    // offline at resume, the first run happens at 0 ms, then one every 10000 ms until the network
    // returns.
    if (isNetworkAvailable()) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    } else {
      retryDelay = offlineRetryDelay;
      handler.removeCallbacks(adReloadRunnable);
      handler.postDelayed(adReloadRunnable, retryDelay);
    }

  }

  //return error message for given errorCode due to load error
  private String adErrorMessage(int errorCode) {
    // Turns the four known AdRequest error codes into log text; any other code gives an empty
    // string.
    switch (errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
        return "Internal error";
      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        return "Invalid request";
      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        return "Network Error";
      case AdRequest.ERROR_CODE_NO_FILL:
        return "No fill";
    }
    return "";
  }

  //setup view components for banner ad
  private void setupAdView() {
    adView = (AdView) findViewById(R.id.adView);
    // The banner starts hidden and is shown only if a network is present. The listener below then
    // adjusts visibility once a load finishes.
    adView.setVisibility(View.GONE);
    if (isNetworkAvailable()) {
      adView.setVisibility(View.VISIBLE);
    } else {
      adView.setVisibility(View.GONE);
    }

    setupAdListener();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initToolbar and setupAdView call findViewById.
    setContentView(R.layout.layout_settings_activity);
    preferences = new SpanishToEnglishPrefs(this);
    notificationScheduler = new NotificationScheduler(this);
    analytics = new AnalyticsTracker(this);

    initToolbar();
    setupAdView();
    initAdManager();
    //Track this screen in Analytics
    analytics.trackScreen(this, "Settings Screen");

    // The switch state is set before the listener is attached, so this initial setChecked does not
    // reschedule or cancel any alarms.
    notificationsEnabled = preferences.isNotifications();
    if (notificationsEnabled) {
      notificationSwitch.setChecked(true);
    } else {
      notificationSwitch.setChecked(false);
    }

    notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          notificationsEnabled = true;
          preferences.setNotifications(true);

          // The two intents differ only in the third argument. The off branch passes the same
          // three argument sets to cancelAlarm.
          notificationScheduler.scheduleAlarm(notificationScheduler.getAlarmIntent(8, 00, "am"));
          notificationScheduler.scheduleAlarm(notificationScheduler.getAlarmIntent(8, 00, "pm"));
        } else {
          notificationsEnabled = false;
          preferences.setNotifications(false);

          notificationScheduler.cancelAlarm(notificationScheduler.getAlarmIntent(8, 00, "am"));
          notificationScheduler.cancelAlarm(notificationScheduler.getAlarmIntent(8, 00, "pm"));
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // After this call adView is null, so onResume or onPause must not run on this instance again.
    destroyAd();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();
    // The toolbar's Up arrow behaves like Back. False is returned for every item, including home.
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removes any pending reload before pausing the ad, so the offline retry loop stops while the
    // screen is hidden.
    pauseAd();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarts the reload loop with an immediate post, so each return to the screen tries to load
    // a new ad.
    startAd();
  }

  /**
   * Destroy banner Ad
   */
  public void destroyAd() {
    Log.e("Ads", "Destroy");
    adView.destroy();
    adView = null;
  }

  /**
   * Check if network connectivity exists
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    // The result is false when there is no active network. Otherwise it needs the network to be
    // both connected and available.
    return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
  }

  /**
   * Start showing banner Ad
   */
  public void startAd() {
    Log.i("Ads", "Starts");
    // Visibility is set here from connectivity before any load; the listener may change it again
    // when the load finishes.
    if (isNetworkAvailable()) {
      adView.setVisibility(View.VISIBLE);
    } else {
      adView.setVisibility(View.GONE);
    }
    //banner ad should be resumed if paused earlier
    adView.resume();
    //stop currently running (if any) retry attempt
    handler.removeCallbacks(adReloadRunnable);
    //start immediate (first) retry attempt with delay of 0
    handler.postDelayed(adReloadRunnable, 0);

  }

  /**
   * Pause banner ad
   */
  public void pauseAd() {
    Log.e("Ads", "Ends");
    handler.removeCallbacks(adReloadRunnable);
    adView.pause();
  }
}
