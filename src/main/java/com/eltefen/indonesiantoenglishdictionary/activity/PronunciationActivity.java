/*
 * Lets the user type a word and hear it spoken by the platform text-to-speech engine, with a
 * banner ad on the same screen. onCreate wires the toolbar, the banner listener and the speak
 * button, then asks AdManager to show a full-screen ad. The speech engine exists only between
 * onResume and onPause: it is built in onResume, set to US English once initialised, and stopped
 * and shut down in onPause. Banner loading follows the same cycle through startAdLoading and
 * stopAdLoading, which share one Handler and adRecallRunnable; while offline, requestAd reposts
 * that runnable so loading is tried again.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.ads.AdManager;

import java.util.Locale;

public class PronunciationActivity extends AppCompatActivity {

    private AdView adView;
    /**
     * Created while the activity is constructed on the main thread, so the posted runnable and
     * every banner call run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * requestAd overwrites this with maxRetryDelay before each offline repost, so a queued retry
     * always waits 10000 ms.
     */
    private int retryDelay = 3000;
    private int maxRetryDelay = 10000;
    private Toolbar toolbar;
    private EditText wordToSpeakEditText;
    private Button pronounceButton;
    /**
     * Null until the first onResume; after onPause it refers to an engine that has been shut down,
     * and the next onResume replaces it.
     */
    private TextToSpeech textToSpeech;
    /**
     * A single shared instance, so removeCallbacks can cancel whatever attempt is queued before
     * another is posted.
     */
    private Runnable adRecallRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.pronunciation));
        // setElevation exists from API 21, so older devices keep the toolbar without a shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }

        wordToSpeakEditText = (EditText) findViewById(R.id.word_to_speak_edit_text);
        pronounceButton = (Button) findViewById(R.id.pronounce_button);
    }

    private void setupAdListener() {
        // Hides the banner after a failed load and shows it once an ad arrives; the other
        // callbacks only log.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + errorCodeToMessage(errorCode));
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

    private void showInterstitialAd() {
        AdManager.getInstance(this).showAd();
    }

    /**
     * Loads a banner when a network is up; otherwise queues another attempt, so with no connection
     * the runnable fires every 10000 ms until a load starts or stopAdLoading cancels it.
     */
    private final void requestAd() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        } else {
            // No connection: try again later
            retryDelay = maxRetryDelay;
            handler.removeCallbacks(adRecallRunnable);
            handler.postDelayed(adRecallRunnable, retryDelay);
        }
    }

    /**
     * Turns the four known AdRequest error codes into text for the log; any other code leaves the
     * message empty.
     */
    private String errorCodeToMessage(int errorCode) {
        String errorMessage = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                errorMessage = "Internal error";
                break;
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                errorMessage = "Invalid request";
                break;
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                errorMessage = "Network Error";
                break;
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                errorMessage = "No fill";
                break;
            }
        }
        return errorMessage;
    }

    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        // Hidden first, then shown only when a network is up; the listener sets the final state
        // once a load succeeds or fails.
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
        setContentView(R.layout.activity_pronunciation);

        initViews();
        initAdView();

        pronounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toSpeak = wordToSpeakEditText.getText().toString();
                // Only trailing whitespace is stripped for the emptiness test: "   " becomes ""
                // and is rejected, while "  kata" keeps length 6 and is spoken.
                if (toSpeak.replaceFirst("\\s+$", "").length() == 0) {
                    Toast.makeText(PronunciationActivity.this, "Please enter a word to pronounce", Toast.LENGTH_SHORT).show();
                    // Clears the blank spaces the user typed so the box is empty again.
                    wordToSpeakEditText.setText("");
                } else {
                    // From API 21 speak takes a Bundle and an utterance id, both null here;
                    // QUEUE_FLUSH drops any speech still playing, so each tap speaks only the
                    // newest text.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        });
        showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getCurrentFocus returns null when no view has focus, and the resulting exception is
        // caught so destroyAdView below still runs.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        destroyAdView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                // Home calls onBackPressed; the method returns false for every item.
                return false;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shutting down releases the engine; onResume creates a new one, so speech works again
        // when the activity returns.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // As in onDestroy, a window with no focused view is caught so the ads still stop.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Removes any queued retry here, before onDestroy sets adView to null, so no pending
        // attempt remains to reach the banner afterwards.
        stopAdLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine initialises asynchronously; onInit sets US English only when status is not
        // ERROR, so a failed start leaves the language unset.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });
        startAdLoading();
    }

    public void destroyAdView() {
        Log.e("Ads", "Destroy");
        // Called only from onDestroy, which comes after onPause has already removed queued
        // retries.
        adView.destroy();
        adView = null;
    }

    /**
     * True only when an active network exists and reports both connected and available; no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable())
            return true;
        return false;
    }

    public void startAdLoading() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        // Resumes the banner paused in stopAdLoading before a new load is queued.
        adView.resume();
        handler.removeCallbacks(adRecallRunnable);
        // Removing first keeps at most one attempt queued; a zero delay runs requestAd on the next
        // pass of the main loop rather than inside onResume.
        handler.postDelayed(adRecallRunnable, 0);
    }

    public void stopAdLoading() {
        Log.e("Ads", "Ends");
        // Cancels the queued attempt, so no retry fires while the activity is paused.
        handler.removeCallbacks(adRecallRunnable);
        adView.pause();
    }

}
