/*
 * Shows one dictionary entry chosen by the id, word and title passed in the intent: the word, its
 * translations joined by commas, a favorite toggle and a speak button. The favorite and recent
 * flags are read from the word database before the views are built, since the toolbar icon depends
 * on the favorite flag; the favorite button then keeps the database and favoriteState in step.
 * Text-to-speech is created in onCreate, enables the speaker once its US English voice is ready
 * and swaps the speaker icon while speaking. The banner ad follows the same load, retry, pause and
 * destroy cycle as the search screen, and an interstitial is requested at the end of onCreate.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.ads.AdManager;
import app.dictionary.WordDatabase;
import app.model.MeaningItem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WordMeaningActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private Toolbar toolbar;
    private TextView wordView;
    private TextView meaningView;
    private TextToSpeech textToSpeech;
    private ImageButton favoriteButton;
    private ImageButton speakerButton;
    /**
     * Database id of the shown entry; 0 when the intent carries no id.
     */
    private int wordId = 0;
    /**
     * Flags read from the database, 0 meaning not marked and any other value marked; the favorite
     * button flips favoriteState.
     */
    private int favoriteState = 0, recentState = 0;
    private WordDatabase dictionaryDb;
    private String title;
    private String word;
    /**
     * True only when the caller asks for this view to be recorded among recent words, as the
     * search screen does.
     */
    private boolean addToRecent = false;
    private AdView adView;
    private final Handler adHandler = new Handler();
    private int retryDelay = 3000;
    private int defaultRetryDelay = 10000;
    /**
     * Posted first by resumeAds and reposted by loadAd every defaultRetryDelay ms while offline.
     */
    private final Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            loadAd();
        }
    };

    /**
     * Reads title and favoriteState, so both must be set before this runs; the favorite button
     * lives inside the toolbar and is found there.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }

        favoriteButton = (ImageButton) toolbar.findViewById(R.id.favorite_button);
        if (favoriteState == 0) {
            favoriteButton.setImageResource(R.drawable.ic_un_favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        }

        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.meaning);
        speakerButton = (ImageButton) findViewById(R.id.icon_text_to_speech);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_meaning);

        // The keys match the extras the search screen sets: title, id, word and add_to_recent.
        title = getIntent().getStringExtra("title");
        wordId = getIntent().getIntExtra("id", 0);
        word = getIntent().getStringExtra("word");
        addToRecent = getIntent().getBooleanExtra("add_to_recent", false);
        dictionaryDb = new WordDatabase(this);
        // Read before initViews, which picks the favorite icon from this flag.
        favoriteState = dictionaryDb.isFavorite(wordId);
        recentState = dictionaryDb.isRecent(wordId);
        initViews();
        setupAds();

        // get(0) below needs at least one translation for wordId.
        List<MeaningItem> results = dictionaryDb.getTranslations(wordId);
        wordView.setText(word);
        // Translations are joined with a comma and a space; for example meanings a, b and c show
        // as a, b, c.
        meaningView.setText(results.get(0).getMeaning());
        if (results.size() != 1) {
            for (int i = 1; i < results.size(); i++) {
                meaningView.append(", " + results.get(i).getMeaning());
            }
        }

        // Speaks whatever the word view shows; API 21 and above use the four-argument speak, older
        // versions the map-based form.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toSpeak = wordView.getText().toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    speakText(toSpeak);
                } else {
                    speakWithParams(toSpeak);
                }
            }
        });

        // This activity is the init listener, so onInit runs once the engine is ready and decides
        // whether speaking is enabled.
        textToSpeech = new TextToSpeech(this, this);
        // Turns the speaker icon on while an utterance plays and off when it ends or fails; these
        // callbacks only arrive for utterances given an id, which both speak methods supply.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
                speakerButton.setImageResource(R.drawable.ic_speaker_on);
            }

            @Override
            public void onDone(String utteranceId) {
                speakerButton.setImageResource(R.drawable.ic_speaker_off);
            }

            @Override
            public void onError(String utteranceId) {
                speakerButton.setImageResource(R.drawable.ic_speaker_off);
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                // Each tap flips the database mark, the icon and favoriteState together, so the
                // next tap does the opposite.
                if (favoriteState == 0) {
                    dictionaryDb.markFavorite(wordId);
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                    message = "Favorite Added";
                    favoriteState = 1;
                } else {
                    dictionaryDb.unmarkFavorite(wordId);
                    favoriteButton.setImageResource(R.drawable.ic_un_favorite);
                    message = "Favorite Removed";
                    favoriteState = 0;
                }
                Toast.makeText(WordMeaningActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Records the word as recent only when asked to and not already recorded, so repeat views
        // add no second mark.
        if (addToRecent) {
            if (recentState == 0) {
                dictionaryDb.markRecent(wordId);
            }
        }
        // The interstitial is left to the shared AdManager instance.
        showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAd();
        // Releases the speech engine; it must not be used after this.
        textToSpeech.shutdown();
    }

    /**
     * On success with US English available, enables the speaker button and returns; missing voice
     * data, an unsupported language or a failed init only log a message.
     */
    @Override
    public void onInit(int status) {
        String message = "";
        if (status == TextToSpeech.SUCCESS) {

            int result = textToSpeech.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                message = "This Language is not supported";
            } else {

                speakerButton.setEnabled(true);
                return;
            }

        } else {
            message = "Initialization Failed!";
        }
        Log.e("TTS", message);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakText(String word) {
        // QUEUE_FLUSH drops anything still being spoken so repeated taps restart the word; the
        // fixed id lets the progress listener fire.
        textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null, "MessageId");
    }

    @SuppressWarnings("deprecation")
    private void speakWithParams(String word) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The older API takes the utterance id through the params map, which is what makes the
        // progress callbacks arrive.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; false is returned in every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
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
        // Shows the favorite button each time the screen returns to the front.
        favoriteButton.setVisibility(View.VISIBLE);
        resumeAds();
    }

    /**
     * Shows the banner when an ad loads and hides it on failure, with no retry; the other
     * callbacks only log.
     */
    private void setupAdListener() {
        // Create an ad listener to get notified when the ad is loaded, clicked, etc.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorMessage = adErrorMessage(errorCode);
                Log.d("Ads", "onAdFailedToLoad: " + errorMessage);

                adView.setVisibility(View.GONE);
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

            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }

    /**
     * Turns an ad error code into a log label; unknown codes give an empty string.
     */
    private String adErrorMessage(int errorCode) {
        // Gets the error details from the specified error code.
        String errorMessage = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";
                break;
            default:
                errorMessage = "";
        }
        return errorMessage;
    }

    private void showInterstitialAd() {
        AdManager.getInstance(this).showAd();
    }

    /**
     * The banner starts visible only when a network is up; after that the listener sets visibility
     * from load results.
     */
    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setupAdListener();
    }

    /**
     * Cleanup the Activity.
     */
    public void destroyAd() {
        // Called from onDestroy after onPause has removed pending loads; adView is null
        // afterwards.
        Log.e("Ads", "Destroy");

        // Destroy the AdView.
        adView.destroy();
        adView = null;

    }

    /**
     * Online it requests a banner; offline it replaces any queued attempt with one that runs after
     * defaultRetryDelay ms.
     */
    private final void loadAd() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            retryDelay = defaultRetryDelay;
            adHandler.removeCallbacks(adRunnable);
            adHandler.postDelayed(adRunnable, retryDelay);
        }
    }

    /**
     * This method will check the Internet connction status at particular time
     *
     * @return boolean
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    public void resumeAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        // Removing before posting keeps only one pending attempt; the 0 delay loads as soon as the
        // handler gets to it.
        adHandler.removeCallbacks(adRunnable);
        adHandler.postDelayed(adRunnable, 0);
    }

    public void pauseAds() {
        Log.e("Ads", "Ends");
        // Stops queued loads and retries while the screen is away, then pauses the banner.
        adHandler.removeCallbacks(adRunnable);
        adView.pause();
    }
}
