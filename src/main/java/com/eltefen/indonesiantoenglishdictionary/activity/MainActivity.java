/*
 * Hosts the main screen. On creation it sets up a toolbar with a popup-menu button, a banner ad,
 * the Facebook SDK, analytics, and HomeFragment in frame_container, prepares the word database and
 * schedules word notifications. Back presses go through steps: pop the fragment back stack,
 * otherwise return HomeFragment's pager to page 0, otherwise show a feedback dialog until the user
 * has given feedback, otherwise leave normally. A launch whose intent has word_notification set to
 * true logs an analytics event and moves the pager to page 1 on resume. The ad lifecycle and retry
 * loop are the same as on the other screens.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.ads.AdManager;
import dictionary.app.core.analytics.AnalyticsTracker;
import app.dictionary.WordDatabase;
import app.prefs.SpanishToEnglishPrefs;
import com.eltefen.indonesiantoenglishdictionary.notifications.NotificationScheduler;
import dictionary.fragment.HomeFragment;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
  public Toolbar toolbar;
  private PopupMenu popupMenu;
  private ImageButton menuButton;
  private NotificationScheduler wordNotifier;
  private AnalyticsTracker screenTracker;
  /**
   * Read once in onCreate and never reset, so every onResume of this instance, not only the first,
   * switches the pager to page 1.
   */
  private boolean openedFromNotification = false;

  private SpanishToEnglishPrefs preferences;

  private AdView adView;
  /**
   * Belongs to the creating thread, so the ad retry runnable runs where the ad view lives.
   */
  private final Handler adHandler = new Handler();
  /**
   * Set to maxRefreshDelay before its only use, giving 10000 ms between offline retries.
   */
  private int refreshDelay = 3000;
  private int maxRefreshDelay = 10000;
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      Log.v("Ads", "Recall");
      loadAdRequest();
    }
  };

  private void setupAdView() {
    adView = (AdView) findViewById(R.id.adView);
    adView.setVisibility(View.GONE);

    // Visibility here depends only on connectivity until the listener reports a load or a failure.
    if((isNetworkAvailable())) {
      adView.setVisibility(View.VISIBLE);
    }else {
      adView.setVisibility(View.GONE);
    }


    setupAdListener();
  }

  private void setupToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.app_name);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    // menuButton is looked up inside the toolbar here, so setupToolbar must run before the popup
    // menu is built in onCreate.
    menuButton = (ImageButton) toolbar.findViewById(R.id.menu_button);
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
        // Load failures hide the banner whatever connectivity said.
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

  private final void loadAdRequest() {

    // Offline, the runnable is removed and reposted, so only one retry is queued at a time.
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
    // Only four codes get text; any other logs an empty message.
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

  private void showFeedbackDialog() {
    AlertDialog.Builder feedbackDialog = new AlertDialog.Builder(this);
    feedbackDialog.setTitle(getString(R.string.feedback));
    feedbackDialog.setMessage(getString(R.string.feedback_text));
    // Opens this package's store page and records that feedback was given, so later back presses
    // leave without the dialog.
    feedbackDialog.setPositiveButton(getString(R.string.give_feedback), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        Uri uri = Uri.parse("https://market.android.com/details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(myAppLinkToMarket);
        preferences.setUserFeedback(true);
      }
    });
    feedbackDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // From API 16 on, finishAffinity closes this activity and the ones below it in the task;
        // older versions close only this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          finishAffinity();
        } else {
          MainActivity.this.finish();
        }
      }
    });

    AlertDialog feedbackAlert = feedbackDialog.create();
    feedbackAlert.show();
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
    // Fragments pushed on the back stack are popped before any pager or exit handling.
    if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    }else if(fragment instanceof HomeFragment) {
      HomeFragment homeFragment = (HomeFragment) fragment;
      // Pages 1, 2 and 3 return to page 0; only from page 0 (or another index) does back go on to
      // the feedback or exit step.
      if(homeFragment.viewPager.getCurrentItem() == 1 || homeFragment.viewPager.getCurrentItem() == 2 || homeFragment.viewPager.getCurrentItem() == 3) {
        homeFragment.viewPager.setCurrentItem(0);
      } else {
        // The flag is set only by the dialog's positive button or the rate_us menu item, so
        // choosing exit shows the dialog again the next time.
        if(!preferences.isUserFeedback()) {
          showFeedbackDialog();
        } else {
          super.onBackPressed();
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    openedFromNotification = getIntent().getBooleanExtra("word_notification", false);
    wordNotifier = new NotificationScheduler(this);
    screenTracker = new AnalyticsTracker(this);

    setupToolbar();


    // The SDK starts only on API 15 and later; onResume and onPause use the same check for
    // activate and deactivate.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      FacebookSdk.sdkInitialize(getApplicationContext());
    }

    setupAdView();
    initAdManager();

    preferences = new SpanishToEnglishPrefs(this);

    // Added only on a fresh start; after recreation the fragment manager restores the existing
    // fragment, and adding again would put a second one in the container.
    if(savedInstanceState == null) {
      HomeFragment homeFragment = new HomeFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.add(R.id.frame_container, homeFragment);
      fragmentTransaction.commit();
    }

    WordDatabase wordBase = new WordDatabase(this);
    try {
      // prepareDatabase runs before openDatabase; on IOException a toast is shown and onCreate
      // carries on.
      wordBase.prepareDatabase();
      wordBase.openDatabase();
    } catch (IOException e) {
      Toast.makeText(this, "Error creating database", Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    }

    // When notifications are on, each onCreate cancels the alarm built from (8, 0, "am") and
    // schedules the one built from (8, 0, "pm").
    if(preferences.isNotifications()) {
      wordNotifier.cancelAlarm(wordNotifier.getAlarmIntent(8, 0, "am"));
      wordNotifier.scheduleAlarm(wordNotifier.getAlarmIntent(8, 0, "pm"));
    }

    if(openedFromNotification)
      screenTracker.trackEvent("word_of_the_day_notification", "Notification_Tapped");

    // Built after setupToolbar so the anchor menuButton already exists; the button only shows this
    // menu, and MenuItemClickHandler handles the picks.
    popupMenu = new PopupMenu(this, menuButton);
    popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new MenuItemClickHandler());

    menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupMenu.show();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    destroyAds();
  }

  @Override
  protected void onPause() {
    super.onPause();
    pauseAds();

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      AppEventsLogger.deactivateApp(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Made visible again on every resume.
    menuButton.setVisibility(View.VISIBLE);
    resumeAds();
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      AppEventsLogger.activateApp(this);
    }

    if(openedFromNotification) {
      // The fragment lookup guards the cast: if the container holds anything else, the pager is
      // left alone.
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
      if(fragment instanceof HomeFragment) {
        HomeFragment homeFragment = (HomeFragment) fragment;
        homeFragment.viewPager.setCurrentItem(1);
      }
    }
  }

  public void destroyAds() {
    Log.e("Ads", "Destroy");
    adView.destroy();
    adView = null;
  }

  /**
   * Null info means no active network; otherwise it must be both connected and available.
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
    // Previous posts are cleared, then a load is posted at once for the next handler turn.
    adHandler.postDelayed(refreshRunnable, 0);
  }

  public void pauseAds() {
    Log.e("Ads", "Ends");
    // Cancelling the post ends the offline retry loop during pause.
    adHandler.removeCallbacks(refreshRunnable);
    adView.pause();
  }

  /**
   * Each item logs a Menu_Tapped analytics event and then starts its screen or intent. rate_us
   * also sets the feedback flag so back leaves without the dialog, share goes through a chooser,
   * and ids that match no case still return true.
   */
  private class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
      Intent intent;

      switch (menuItem.getItemId()) {
        case R.id.about_us:
          screenTracker.trackEvent("About_Us", "Menu_Tapped");
          intent = new Intent(MainActivity.this, AboutUsActivity.class);
          startActivity(intent);
          return true;
        case R.id.settings:
          screenTracker.trackEvent("Settings", "Menu_Tapped");
          intent = new Intent(MainActivity.this, SettingsActivity.class);
          startActivity(intent);
          return true;
        case R.id.more_apps:
          screenTracker.trackEvent("More_Apps_Menu", "Menu_Tapped");
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio&hl=en"));
          startActivity(intent);
          return true;
        case R.id.rate_us:
          screenTracker.trackEvent("Rate_Us_Menu", "Menu_Tapped");
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() ));
          startActivity(intent);
          preferences.setUserFeedback(true);
          return true;
        case R.id.share:
          screenTracker.trackEvent("Share_Menu", "Menu_Tapped");
          String shareText = "Check out this wonderful app! Download this App for free from:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
          shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
          startActivity(Intent.createChooser(shareIntent, "Share via"));
          return true;
      }
      return true;
    }
  }
}
