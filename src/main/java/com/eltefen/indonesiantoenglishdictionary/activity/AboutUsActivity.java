/*
 * Shows the about screen with a toolbar whose up arrow goes back, a banner ad, and one screen-view
 * analytics call. The banner follows the activity lifecycle. onResume shows or hides it by
 * connectivity, resumes it, and posts refreshRunnable at once. That runnable requests an ad when
 * online, or reposts itself after maxRefreshDelay ms when offline. onPause cancels any pending
 * post and pauses the view, and onDestroy destroys it. The ad listener then sets visibility from
 * the real result: shown on load, gone on failure.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.ads.AdManager;
import dictionary.app.core.analytics.AnalyticsTracker;

public class AboutUsActivity extends AppCompatActivity {
  private Toolbar toolbar;
  private AdView adView;
  private AnalyticsTracker screenTracker;
  /**
   * Created with the activity, so the retry runnable runs on the activity's thread and can touch
   * the view.
   */
  private final Handler adHandler = new Handler();
  /**
   * Starts at 3000 but is set to maxRefreshDelay before its only use, so each offline retry waits
   * 10000 ms.
   */
  private int refreshDelay = 3000;
  private int maxRefreshDelay = 10000;
  /**
   * Posted by resumeAds and by loadAdRequest itself; it loops every 10000 ms while offline and
   * stops once a request is sent or pauseAds removes it.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      Log.v("Ads", "Recall");
      loadAdRequest();
    }
  };

  private void setupToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.about_us));

    // Elevation is set only on API 21 and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }
  }

  private void setupAdListener() {
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        Log.d("Ads", "onAdClosed");
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.d("Ads", "onAdFailedToLoad: " + errorMessage(errorCode));
        // The failure hides the banner even if setupAdView or resumeAds had shown it for being
        // online.
        adView.setVisibility(View.GONE);
      }

      @Override
      public void onAdLeftApplication() {
        Log.d("Ads", "onAdLeftApplication");
      }

      @Override
      public void onAdLoaded() {
        Log.d("Ads", "onAdLoaded");
        adView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAdOpened() {
        Log.d("Ads", "onAdOpened");
      }
    });
  }

  private void initAdManager() {
    AdManager adManager = AdManager.getInstance(this);

    adManager.init();
  }

  /**
   * Removing callbacks before posting keeps at most one retry queued, even when resumeAds and a
   * retry overlap.
   */
  private final void loadAdRequest() {

    if(isNetworkAvailable()) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }else {
      // no connection: try again later
      refreshDelay = maxRefreshDelay;
      adHandler.removeCallbacks(refreshRunnable);
      adHandler.postDelayed(refreshRunnable, refreshDelay);
    }
  }

  private String errorMessage(int errorCode) {
    String message;
    // Covers the four known error codes; any other code logs an empty message.
    switch (errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
        message = "Internal error";
        break;
      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        message = "Invalid request";
        break;
      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        message = "Network Error";
        break;
      case AdRequest.ERROR_CODE_NO_FILL:
        message = "No fill";
        break;
      default:
        message = "";
    }

    return message;
  }

  private void setupAdView() {
    adView = (AdView) findViewById(R.id.adView);
    adView.setVisibility(View.GONE);

    // First guess at visibility from connectivity alone; the listener set next corrects it once a
    // load succeeds or fails.
    if((isNetworkAvailable())) {
      adView.setVisibility(View.VISIBLE);
    }else {
      adView.setVisibility(View.GONE);
    }
    setupAdListener();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about_us);
    setupToolbar();
    setupAdView();

    screenTracker = new AnalyticsTracker(this);
    screenTracker.trackScreen(this, "About Us Screen");

    initAdManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    destroyAds();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar up arrow acts like the back button.
    if(id == android.R.id.home) {
      onBackPressed();
    }
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    pauseAds();
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeAds();
  }

  public void destroyAds() {
    Log.e("Ads", "Destroy");
    adView.destroy();
    adView = null;
  }

  /**
   * False when there is no active network (null info) or when it is not both connected and
   * available.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return (netInfo != null && netInfo.isConnected() && netInfo.isAvailable());
  }

  public void resumeAds() {
    Log.i("Ads", "Starts");
    if(isNetworkAvailable()) {
      adView.setVisibility(View.VISIBLE);
    }else {
      adView.setVisibility(View.GONE);
    }
    adView.resume();

    adHandler.removeCallbacks(refreshRunnable);
    // A zero delay runs the load as soon as the handler gets to it, after onResume returns;
    // earlier posts are cleared first so only one is pending.
    adHandler.postDelayed(refreshRunnable, 0);
  }

  public void pauseAds() {
    Log.e("Ads", "Ends");
    // Cancelling the pending post ends any offline retry loop while the screen is paused.
    adHandler.removeCallbacks(refreshRunnable);
    adView.pause();
  }

}
