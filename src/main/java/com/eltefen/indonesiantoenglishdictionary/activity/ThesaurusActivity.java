/*
 * Shows a search screen that looks up a typed or suggested word in the word database and opens
 * WordMeaningActivity for it, in either English or Indonesian mode. The language switch sets
 * englishMode, swaps the fragment in the thesaurus container and rebuilds the suggestion array
 * from the matching word list held by SplashActivity. That array keeps the list's order, so an
 * index in one picks the same entry in the other. A banner ad is set up on create, loaded on
 * resume through a Handler-posted runnable that retries while offline, paused on pause and
 * destroyed on destroy.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.analytics.AnalyticsTracker;
import app.dictionary.WordDatabase;
import dictionary.fragment.EnglishDictionaryFragment;
import dictionary.fragment.IndonesianDictionaryFragment;

import java.util.Arrays;

public class ThesaurusActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RelativeLayout layoutRoot;

    private AutoCompleteTextView searchInput;
    private SwitchCompat languageSwitch;

    private ArrayAdapter<String> suggestionAdapter;
    private WordDatabase dictionaryDb;
    /**
     * Suggestion texts in the same order as the current language's word list in SplashActivity, so
     * an index found here selects the matching entry there; updateSuggestions rebuilds it on every
     * language change.
     */
    private String[] words;
    /**
     * Position of the chosen word inside words; searchWord sets it again from the database result
     * before using it.
     */
    private int selectedIndex = 0;
    /**
     * True selects the English lists, hint and fragment; it starts true to match the English
     * fragment added in onCreate.
     */
    private boolean englishMode = true;
    private AdView adView;
    /**
     * Runs adRunnable on the thread that created the activity, both for the first load on resume
     * and for offline retries.
     */
    private final Handler adHandler = new Handler();
    private int retryDelay = 3000;
    /**
     * Delay in milliseconds between load attempts while no network is available; loadAd copies it
     * into retryDelay before posting.
     */
    private int defaultRetryDelay = 10000;
    private AnalyticsTracker analyticsTracker;

    /**
     * Binds the toolbar as the action bar with an up arrow and the thesaurus title, then finds the
     * search box and language switch; it must run after setContentView and before any listener is
     * attached.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.thesaurus));

        layoutRoot = (RelativeLayout) findViewById(R.id.thesaurus_screen_layout);
        // setElevation exists only from API 21, so older devices keep the flat layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutRoot.setElevation(getResources().getDimension(R.dimen._5sdp));
        }

        searchInput = (AutoCompleteTextView) findViewById(R.id.dictionary_search);
        languageSwitch = (SwitchCompat) findViewById(R.id.dictionary_language_switch);
    }

    /**
     * Copies the word text of every entry in the active language list into words, in list order,
     * and sets that array as the search box's suggestion source.
     */
    private void updateSuggestions() {

        if (englishMode) {
            words = new String[SplashActivity.englishWords.size()];
            for (int i = 0; i < SplashActivity.englishWords.size(); i++) {
                words[i] = SplashActivity.englishWords.get(i).getWord();
            }
        } else {
            words = new String[SplashActivity.indonesianWords.size()];
            for (int i = 0; i < SplashActivity.indonesianWords.size(); i++) {
                words[i] = SplashActivity.indonesianWords.get(i).getWord();
            }
        }

        suggestionAdapter = new ArrayAdapter<>(this, R.layout.suggestion_layout, R.id.suggested_text, words);
        searchInput.setAdapter(suggestionAdapter);
        // Suggestions appear after a single typed character.
        searchInput.setThreshold(1);
    }

    /**
     * Posted by resumeAds and by loadAd itself while offline, so it keeps retrying every
     * defaultRetryDelay until a network is present or pauseAds removes it.
     */
    private final Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            loadAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thesaurus);
        dictionaryDb = new WordDatabase(this);
        analyticsTracker = new AnalyticsTracker(this);

        // initViews must run before the listeners below because it binds searchInput and
        // languageSwitch; setupAds binds adView, which onResume needs.
        initViews();
        setupAds();

        // English is the starting language, matching englishMode's initial value, so the English
        // fragment is added first and later switches replace it.
        EnglishDictionaryFragment english = new EnglishDictionaryFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(R.id.thesaurus_fragment_layout, english);
        fragmentTransaction.commit();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                analyticsTracker.trackEvent("Dictionary_Search", "Tapped");
                // Returning true only for the search action lets other editor actions keep their
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = searchInput.getText().toString();
                    // Only the whitespace test matters, since an empty string also matches \s*;
                    // for example three spaces show the toast and clear the box instead of
                    // searching.
                    if (input.equals("") || input.isEmpty() || input.matches("\\s*")) {
                        Toast.makeText(ThesaurusActivity.this, "Please write a word to search", Toast.LENGTH_SHORT).show();
                        searchInput.setText("");
                    } else {
                        searchWord(input);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                analyticsTracker.trackEvent("Dictionary_Search", "Tapped");
                String word = parent.getItemAtPosition(position).toString();
                // searchWord recomputes selectedIndex from the database result, so this value is
                // replaced when the lookup succeeds.
                selectedIndex = Arrays.asList(words).indexOf(word);
                searchWord(word);
            }
        });

        languageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Fragment fragment;
                // Unchecked means English and checked means Indonesian; both branches clear the
                // box and reset the hint so a word from the other language is not left behind.
                if (!isChecked) {
                    analyticsTracker.trackEvent("Dictionary_Language_Switch", "English Selected");
                    englishMode = true;
                    searchInput.setText("");
                    searchInput.setHint(getString(R.string.search_english));
                    fragment = new EnglishDictionaryFragment();
                } else {
                    analyticsTracker.trackEvent("Dictionary_Language_Switch", "Indonesian Selected");
                    englishMode = false;
                    searchInput.setText("");
                    searchInput.setHint(getString(R.string.search_indonesian));
                    fragment = new IndonesianDictionaryFragment();
                }
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                // replace removes whichever fragment is in the container, so only one language
                // fragment is shown at a time.
                fragmentTransaction.replace(R.id.thesaurus_fragment_layout, fragment);
                fragmentTransaction.commit();
                // Rebuilt after englishMode changes so the suggestions and the index mapping in
                // searchWord follow the new language.
                updateSuggestions();
            }
        });

        // Fills suggestions for the starting English mode.
        updateSuggestions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // getCurrentFocus returns null when nothing has focus, and getWindowToken then throws; the
        // catch keeps teardown going so destroyAd still runs.
        try {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // adView is null afterwards, so nothing may touch it after this call.
        destroyAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button; false is returned in every case.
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
        // Hides the keyboard when leaving; with no focused view the NullPointerException is caught
        // and only logged.
        try {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Clears any half-typed query so the box is empty when the screen returns.
        searchInput.setText("");
        pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the ad cycle each time the screen comes to the front, including the first time
        // after onCreate.
        resumeAds();
    }

    /**
     * Looks up the lowercased word and, on a hit, opens WordMeaningActivity with the id of the
     * matching entry in the current language list; otherwise it shows a toast. For example, typing
     * House looks up house, and if the result sits at position 7 of words, the id of entry 7 of
     * the list is sent.
     */
    private void searchWord(String word) {
        String result = dictionaryDb.findWord(word.toLowerCase());
        String errorMessage = "";
        // An empty result means the database has no match at all.
        if (result.isEmpty()) {
            errorMessage = "No such word exists";
        } else {
            // Set before the list lookup so it is the message shown when the found word is not in
            // the current language's list.
            errorMessage = "Please check the word spelling or select appropriate language";
            try {
                String titleType = "";
                Intent intent = new Intent(ThesaurusActivity.this, WordMeaningActivity.class);
                if (englishMode) {
                    // When the result is not among words, indexOf gives -1, which is the case the
                    // catch below handles.
                    selectedIndex = Arrays.asList(words).indexOf(result);
                    intent.putExtra("id", SplashActivity.englishWords.get(selectedIndex).getId());
                    titleType = "English to Indonesian";
                } else {
                    selectedIndex = Arrays.asList(words).indexOf(result);
                    intent.putExtra("id", SplashActivity.indonesianWords.get(selectedIndex).getId());
                    titleType = "Indonesian to English";
                }
                intent.putExtra("title", titleType);
                // The word extra is the text in the search box, read before the box is cleared
                // below.
                intent.putExtra("word", searchInput.getText().toString());
                intent.putExtra("add_to_recent", true);
                startActivity(intent);
                searchInput.setText("");
                // Returning here skips the toast, which only the two failure paths reach.
                return;
            } catch (IndexOutOfBoundsException e) {
                // word is not in the current language list; fall through to the spelling hint
            }
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps an ad load error code to a short label for logging; unknown codes give an empty string.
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

    /**
     * Hides the banner when a load fails and shows it once one arrives; a failure schedules no
     * retry, and the other callbacks only log.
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
     * Binds the banner and shows it only when a network is up; setupAdListener must follow the
     * binding since it reads adView.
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
        // Called from onDestroy, after onPause has already removed pending loads.
        Log.e("Ads", "Destroy");

        // Destroy the AdView.
        adView.destroy();
        adView = null;

    }

    /**
     * Requests a banner when online; offline it cancels any pending attempt and posts adRunnable
     * again after defaultRetryDelay, so at most one retry is queued.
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

    /**
     * Shows or hides the banner by the current network state, resumes it and posts an immediate
     * load; removing first keeps a single pending runnable.
     */
    public void resumeAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        adHandler.removeCallbacks(adRunnable);
        adHandler.postDelayed(adRunnable, 0);
    }

    /**
     * Cancels any queued load or retry so none runs while the screen is in the background, then
     * pauses the banner.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        adHandler.removeCallbacks(adRunnable);
        adView.pause();
    }
}
