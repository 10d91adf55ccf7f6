/*
 * Lists the user's favourite words from WordDatabase and opens WordMeaningActivity for a tapped
 * word, with the same banner-ad handling as the other screens. In each onResume the list is read
 * again and a new FavoritesAdapter is bound, so changes made on other screens show on return. An
 * empty result shows noFavoritesText instead. The ad follows the lifecycle: on resume it is shown
 * or hidden by connectivity and a load is posted at once; offline loads retry every
 * maxRefreshDelay ms; pause cancels the retry and pauses the view; destroy releases it.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.adapter.FavoritesAdapter;
import app.dictionary.WordDatabase;
import app.model.FavoriteWord;

import java.util.ArrayList;

public class FavoritesActivity extends AppCompatActivity {
  private Toolbar toolbar;
  private ListView favoritesList;
  private TextView noFavoritesText;
  /**
   * Replaced in each onResume, together with the adapter, so click positions always index the list
   * that is on screen.
   */
  private ArrayList<FavoriteWord> favorites = new ArrayList<FavoriteWord>();
  private FavoritesAdapter favoritesAdapter;
  private WordDatabase wordDatabase;
  private AdView adView;
  /**
   * Belongs to the thread that creates the activity, so posted retries run where the ad view may
   * be touched.
   */
  private final Handler adHandler = new Handler();
  /**
   * Overwritten with maxRefreshDelay before it is used, so offline retries are 10000 ms apart.
   */
  private int refreshDelay = 3000;
  private int maxRefreshDelay = 10000;
  /**
   * Drives the ad retry loop: it reposts itself through loadAdRequest while offline and stops once
   * online or when pauseAds removes it.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      Log.v("Ads", "Recall");
      loadAdRequest();
    }
  };

  private void setupViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.favorites));

    // Elevation is applied only from API 21 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    noFavoritesText = (TextView) findViewById(R.id.no_favorites_text);
    favoritesList = (ListView) findViewById(R.id.favorites_view);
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
        // A failed load hides the banner even when connectivity had made it visible.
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

  /**
   * Online sends one request; offline clears any queued retry and queues one more, so at most one
   * is ever pending.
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
    // Turns the four known codes into log text; unknown codes give an empty string.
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
    // Visibility here is set from connectivity only; the listener set below fixes it from the
    // actual load result.
    adView.setVisibility(View.GONE);

    if((isNetworkAvailable())) {
      adView.setVisibility(View.VISIBLE);
    }else {
      adView.setVisibility(View.GONE);
    }
    setupAdListener();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites);
    setupViews();
    setupAdView();

    // The database object is kept so onResume can re-read the favourites each time the screen
    // returns.
    wordDatabase = new WordDatabase(this);

    favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(FavoritesActivity.this, WordMeaningActivity.class);
        // Uses the clicked row's position to pick the entry from favorites and passes its id, word
        // and a direction title to the meaning screen.
        intent.putExtra("id", favorites.get(position).getId());
        // langId 0 gives "Indonesian to English"; any other value gives "English to Indonesian".
        intent.putExtra("title", (favorites.get(position).getLangId() == 0) ? "Indonesian to English" : "English to Indonesian");
        intent.putExtra("word", favorites.get(position).getWord());

        startActivity(intent);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    destroyAds();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar up arrow triggers normal back navigation.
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
    favorites = wordDatabase.getFavoriteWords();
    // A size of 0 shows the empty-state text; any entry hides it again.
    if(favorites.size() == 0) {
      noFavoritesText.setVisibility(View.VISIBLE);
    }else {
      noFavoritesText.setVisibility(View.GONE);
    }
    favoritesAdapter = new FavoritesAdapter(this, favorites);
    favoritesList.setAdapter(favoritesAdapter);
    // Ads are resumed after the list is rebound, and a load is posted right away.
    resumeAds();
  }

  public void destroyAds() {
    Log.e("Ads", "Destroy");
    adView.destroy();
    adView = null;
  }

  /**
   * No active network (null info), or one that is not connected and available, counts as offline.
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
    // Clearing before posting with zero delay leaves a single pending load request after each
    // resume.
    adHandler.postDelayed(refreshRunnable, 0);
  }

  public void pauseAds() {
    Log.e("Ads", "Ends");
    // Removing the runnable stops offline retries while paused.
    adHandler.removeCallbacks(refreshRunnable);
    adView.pause();
  }
}
