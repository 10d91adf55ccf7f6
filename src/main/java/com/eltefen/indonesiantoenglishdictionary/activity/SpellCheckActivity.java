/*
 * Checks whether a typed word is in WordDatabase and shows a colored correct or incorrect label.
 * The check runs from the keyboard's Search action or the button, which use the same blank-input
 * rule. A background task fills autocomplete suggestions once at creation. A banner ad uses a
 * Handler loop: onResume posts adReloadRunnable, loadAd re-posts it every 10 seconds while
 * offline, and onPause removes it. onDestroy releases the ad view and sets it to null.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dictionary.WordDatabase;
import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.ads.AdManager;

public class SpellCheckActivity extends AppCompatActivity {

  private AdView adView;
  private Button checkButton;
  private WordDatabase dictionary;
  private TextView resultText;
  /**
   * Written on the background thread by LoadSuggestionsTask and read in its onPostExecute on the
   * UI thread; it is null until the task has run.
   */
  private String[] suggestions;
  private Toolbar toolbar;
  private AutoCompleteTextView wordInput;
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

  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.spell_checker));
    //Toolbar elevation is only available from Lollipop on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    // These three views are used by listeners and by the suggestions task, so initViews must run
    // before either is set up in onCreate.
    wordInput = (AutoCompleteTextView) findViewById(R.id.spell_check_edit_text);
    resultText = (TextView) findViewById(R.id.spell_check_response_text);
    checkButton = (Button) findViewById(R.id.spell_check_button);
  }

  private void loadSuggestions() {
    // Runs once per onCreate. The dropdown has no adapter, and so shows no suggestions, until the
    // task's onPostExecute finishes.
    new LoadSuggestionsTask().execute();
  }

  private void setupAdListener() {
    // A failed load hides the banner and a successful one shows it. No reload starts here; that is
    // left to the handler loop.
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
    // Online, this sends a default request. Offline, it clears any queued runnable and re-posts it
    // after 10000 ms, keeping one pending retry at most until the network returns or pauseAd
    // removes it.
    if (isNetworkAvailable()) {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    } else {
      retryDelay = offlineRetryDelay;
      handler.removeCallbacks(adReloadRunnable);
      handler.postDelayed(adReloadRunnable, retryDelay);
    }

  }

  private void checkSpelling(String pWord) {
    // toLowerCase uses the default locale, so "Rumah" is looked up as "rumah". The text is not
    // trimmed before the lookup.
    pWord = pWord.toLowerCase();
    // An empty result from findWord means the word is marked incorrect in dark red; any match
    // marks it correct in the primary color. The label is made visible in both cases.
    if (dictionary.findWord(pWord).isEmpty()) {
      resultText.setVisibility(View.VISIBLE);
      resultText.setText(getString(R.string.spelling_incorrect));
      resultText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
    } else {
      resultText.setVisibility(View.VISIBLE);
      resultText.setText(getString(R.string.spelling_correct));
      resultText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }
  }

  //return error message for given errorCode due to load error
  private String adErrorMessage(int errorCode) {
    // Maps the four known AdRequest error codes to log text; any other code gives an empty string.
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
    // The banner starts hidden and is shown only when a network is present; the listener then
    // adjusts it after each load.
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
    setContentView(R.layout.activity_spell_check);

    dictionary = new WordDatabase(this);

    initViews();
    setupAdView();
    // The task reads wordInput's text and sets its adapter, so it must start after initViews has
    // found the view.
    loadSuggestions();

    wordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Only the Search action is handled and consumed. Returning false for other actions leaves
        // them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          String word = wordInput.getText().toString();
          wordInput.setCursorVisible(true);

          // The regex strips only trailing whitespace, so "   " becomes "" and shows the toast,
          // while " a" keeps length 2 and is checked. On a toast the field is cleared.
          if (word.replaceFirst("\\s+$", "").length() == 0) {
            Toast.makeText(SpellCheckActivity.this, "Please write something in order to spell check", Toast.LENGTH_SHORT).show();
            wordInput.setText("");
          } else {
            checkSpelling(word);
          }

          return true;
        }
        return false;
      }
    });

    wordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Any edit clears the previous result text, but the label stays visible and empty until
        // the next check.
        resultText.setText("");
      }
    });

    checkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Repeats the Search-action logic, so the button and the keyboard give the same results
        // for the same input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String word = wordInput.getText().toString();
        wordInput.setCursorVisible(true);

        if (word.replaceFirst("\\s+$", "").length() == 0) {
          Toast.makeText(SpellCheckActivity.this, "Please write something in order to spell check", Toast.LENGTH_SHORT).show();
          wordInput.setText("");
        } else {
          checkSpelling(word);
        }
      }
    });

    initAdManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      // getCurrentFocus can return null when no view has focus. The resulting NullPointerException
      // is caught, so destroyAd below still runs.
      imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    destroyAd();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      // Same null-focus guard as in onDestroy. It keeps pauseAd reachable when nothing has focus.
      imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    pauseAd();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Posts an immediate reload, so each return to the screen restarts the ad loop that onPause
    // stopped.
    startAd();
  }

  /**
   * Destroy banner Ad
   */
  public void destroyAd() {
    Log.e("Ads", "Destroy");
    adView.destroy();
    // Later calls to startAd or pauseAd would use this null field, so this must be the last ad
    // call on the instance.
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
    // Visibility is set from connectivity before loading; the listener may change it once the load
    // completes.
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
    //stop currently running (if any) retry attempt

    handler.removeCallbacks(adReloadRunnable);
    // The pending reload is removed first, so no load is posted to an ad that is paused.
    adView.pause();
  }

  /**
   * This inner class writes the outer suggestions field. Suggestions are computed once, from the
   * text the field holds when the task runs, and are not refreshed as the user types.
   */
  public class LoadSuggestionsTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      suggestions = dictionary.getWordSuggestions(wordInput.getText().toString());
      return null;
    }


    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // The adapter wraps the suggestions array and uses its built-in filter to narrow the list as
      // the user types.
      ArrayAdapter<String> adapter = new ArrayAdapter<>(SpellCheckActivity.this, R.layout.suggestion_layout, R.id.suggested_text, suggestions);
      wordInput.setAdapter(adapter);
      // With a threshold of 1, the dropdown appears after the first typed character.
      wordInput.setThreshold(1);

    }

  }
}
