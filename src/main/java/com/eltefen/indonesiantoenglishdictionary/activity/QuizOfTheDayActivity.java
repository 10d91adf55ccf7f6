/*
 * Shows one word question per day with four shuffled answer choices and checks the user's pick.
 * onCreate asks QuizOfTheDayPrefs to store a quiz if none exists, reads it back, and fills the
 * four option views from a shuffled list holding the correct answer and three other choices. Taps
 * on the options and on the submit view all reach onClick, which records the pick in
 * selectedAnswer and selectedOptionId until a submission sets answered; after that every tap is
 * ignored. A banner ad loads through a shared Handler and runnable, started in onResume and
 * cancelled in onPause, and back navigation depends on whether a notification opened the screen.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.model.QuizItem;
import app.prefs.QuizOfTheDayPrefs;

import java.util.ArrayList;
import java.util.Collections;

public class QuizOfTheDayActivity extends AppCompatActivity implements View.OnClickListener {

    private AdView adView;
    /**
     * Set once a non-empty answer is submitted; from then on onClick ignores every view, so the
     * graded result stays on screen.
     */
    private boolean answered = false;
    /**
     * Read from the "quiz_notification" extra in onCreate, false when the extra is absent;
     * onBackPressed checks it.
     */
    private boolean fromNotification = false;
    private final Handler handler = new Handler();
    /**
     * One shared instance so removeCallbacks can cancel any queued banner attempt before another
     * is posted.
     */
    private Runnable adRecallRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };
    /**
     * The delay requestAd uses for every offline retry, 10000 ms.
     */
    private int maxRetryDelay = 10000;
    /**
     * The four choices after shuffling; index i is shown by option view i + 1, which the
     * wrong-answer branch of onClick relies on to find the correct view.
     */
    private ArrayList<String> options = new ArrayList<>();
    private QuizOfTheDayPrefs quizRepository;
    /**
     * Only element 0, the day's question, is ever read.
     */
    private ArrayList<QuizItem> questions = new ArrayList<>();
    private TextView quizText;
    private int retryDelay = 3000;
    /**
     * Stays empty until an option is tapped; submit refuses an empty value.
     */
    private String selectedAnswer = "";
    /**
     * View id of the chosen option, used after submit to recolour that view as right or wrong.
     */
    private int selectedOptionId;
    private TextView optionOneButton;
    private TextView optionTwoButton;
    private TextView optionThreeButton;
    private TextView optionFourButton;
    private TextView submitButton;
    private Toolbar toolbar;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.quiz_of_the_day));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }
        quizText = (TextView) findViewById(R.id.quiz_text);
        optionOneButton = (TextView) findViewById(R.id.option_1);
        optionTwoButton = (TextView) findViewById(R.id.option_2);
        optionThreeButton = (TextView) findViewById(R.id.option_3);
        optionFourButton = (TextView) findViewById(R.id.option_4);
        submitButton = (TextView) findViewById(R.id.submit_button);
    }

    private void setupAdListener() {
        // Hides the banner after a failed load and shows it once an ad arrives; other callbacks
        // only log.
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

    /**
     * Loads a banner when online; otherwise queues the runnable again after 10000 ms, repeating
     * until a network appears or stopAdLoading cancels it.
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
     * Gives log text for the four known AdRequest error codes; any other code yields an empty
     * message.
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
        // Hidden first, then shown only with a network; the listener sets the final state after a
        // load result.
        adView.setVisibility(View.GONE);
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        setupAdListener();
    }

    /**
     * When opened from the notification, back starts MainActivity in place of this activity, which
     * finishes so that back from there leaves the app.
     */
    public void onBackPressed() {
        if (fromNotification) {
            startActivity(new Intent(QuizOfTheDayActivity.this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each option case copies that view's text into selectedAnswer, stores its id, gives it the
     * chosen style (submit background, white text) and resets the other three to the plain style,
     * so exactly one option looks selected; tapping another option before submitting moves the
     * selection.
     */
    public void onClick(View view) {
        // Once answered, every view including submit falls through and nothing changes.
        if (!answered) {
            switch (view.getId()) {
                case R.id.option_1:
                    selectedAnswer = optionOneButton.getText().toString();
                    selectedOptionId = R.id.option_1;
                    optionOneButton.setBackgroundResource(R.drawable.submit_button_background);
                    optionOneButton.setTextColor(getResources().getColor(android.R.color.white));
                    optionTwoButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionTwoButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionThreeButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionThreeButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionFourButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionFourButton.setTextColor(getResources().getColor(android.R.color.black));
                    return;
                case R.id.option_2:
                    selectedAnswer = optionTwoButton.getText().toString();
                    selectedOptionId = R.id.option_2;
                    optionTwoButton.setBackgroundResource(R.drawable.submit_button_background);
                    optionTwoButton.setTextColor(getResources().getColor(android.R.color.white));
                    optionOneButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionOneButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionThreeButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionThreeButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionFourButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionFourButton.setTextColor(getResources().getColor(android.R.color.black));
                    return;
                case R.id.option_3:
                    selectedAnswer = optionThreeButton.getText().toString();
                    selectedOptionId = R.id.option_3;
                    optionThreeButton.setBackgroundResource(R.drawable.submit_button_background);
                    optionThreeButton.setTextColor(getResources().getColor(android.R.color.white));
                    optionOneButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionOneButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionTwoButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionTwoButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionFourButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionFourButton.setTextColor(getResources().getColor(android.R.color.black));
                    return;
                case R.id.option_4:
                    selectedAnswer = optionFourButton.getText().toString();
                    selectedOptionId = R.id.option_4;
                    optionFourButton.setBackgroundResource(R.drawable.submit_button_background);
                    optionFourButton.setTextColor(getResources().getColor(android.R.color.white));
                    optionOneButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionOneButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionTwoButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionTwoButton.setTextColor(getResources().getColor(android.R.color.black));
                    optionThreeButton.setBackgroundResource(R.drawable.quiz_option_background);
                    optionThreeButton.setTextColor(getResources().getColor(android.R.color.black));
                    return;
                case R.id.submit_button:
                    // Without a pick only a toast is shown, answered stays false, and the user can
                    // still choose.
                    if (selectedAnswer.isEmpty()) {
                        Toast.makeText(QuizOfTheDayActivity.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                    } else {
                        // Set before grading so both the right and the wrong outcome lock the
                        // quiz.
                        answered = true;
                        // Plain string equality between the picked text and the stored answer; a
                        // right pick only has its own background changed.
                        if (selectedAnswer.equals(questions.get(0).getCorrectAnswer())) {
                            Toast.makeText(QuizOfTheDayActivity.this, "Correct Answer: Go Back", Toast.LENGTH_SHORT).show();
                            findViewById(selectedOptionId).setBackgroundResource(R.drawable.quiz_option_correct);
                            return;
                        }
                        Toast.makeText(QuizOfTheDayActivity.this, "Wrong Answer: Go Back", Toast.LENGTH_SHORT).show();
                        // Highlight the option that holds the correct answer
                        if (options.get(0).equals(questions.get(0).getCorrectAnswer())) {
                            optionOneButton.setBackgroundResource(R.drawable.quiz_option_correct);
                            optionOneButton.setTextColor(getResources().getColor(android.R.color.white));
                        } else if (options.get(1).equals(questions.get(0).getCorrectAnswer())) {
                            optionTwoButton.setBackgroundResource(R.drawable.quiz_option_correct);
                            optionTwoButton.setTextColor(getResources().getColor(android.R.color.white));
                        } else if (options.get(2).equals(questions.get(0).getCorrectAnswer())) {
                            optionThreeButton.setBackgroundResource(R.drawable.quiz_option_correct);
                            optionThreeButton.setTextColor(getResources().getColor(android.R.color.white));
                        } else if (options.get(3).equals(questions.get(0).getCorrectAnswer())) {
                            optionFourButton.setBackgroundResource(R.drawable.quiz_option_correct);
                            optionFourButton.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        // Runs after the correct slot is coloured; the pick was wrong, so it is a
                        // different view and gets the incorrect background.
                        findViewById(selectedOptionId).setBackgroundResource(R.drawable.quiz_option_incorrect);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_of_the_day);
        // Decides whether back and the toolbar Up button return to MainActivity instead of the
        // previous screen.
        fromNotification = getIntent().getBooleanExtra("quiz_notification", false);
        quizRepository = new QuizOfTheDayPrefs(QuizOfTheDayActivity.this);
        initViews();
        initAdView();
        // A quiz is stored only when none is saved yet, so reopening the screen reads the stored
        // quiz rather than writing a new one.
        if (!quizRepository.isQuizOfTheDayExist()) {
            quizRepository.saveQuizOfTheDay();
        }
        questions = quizRepository.getQuizOfTheDay();
        // Needs at least one stored question; element 0 supplies the word, the answer and the
        // three other choices.
        quizText.setText("Do you know the meaning of '" + questions.get(0).getWord() + "'?");
        options.add(questions.get(0).getCorrectAnswer());
        options.add(questions.get(0).getOption1());
        options.add(questions.get(0).getOption2());
        options.add(questions.get(0).getOption3());
        // The shuffle runs on every onCreate, so the same question can show its choices in a new
        // order each time the activity is created.
        Collections.shuffle(options);
        optionOneButton.setText(options.get(0));
        optionTwoButton.setText(options.get(1));
        optionThreeButton.setText(options.get(2));
        optionFourButton.setText(options.get(3));
        // All five views share this activity as listener, so onClick tells them apart by view id.
        optionOneButton.setOnClickListener(this);
        optionTwoButton.setOnClickListener(this);
        optionThreeButton.setOnClickListener(this);
        optionFourButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        destroyAdView();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes through onBackPressed so the notification case applies to it too; false is
        // returned for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    protected void onPause() {
        super.onPause();
        // Removes queued retries before onDestroy sets adView to null.
        stopAdLoading();
    }

    protected void onResume() {
        super.onResume();
        startAdLoading();
    }

    public void destroyAdView() {
        Log.e("Ads", "Destroy");
        // Called only from onDestroy, after onPause has already cancelled queued retries.
        adView.destroy();
        adView = null;
    }

    /**
     * True only when an active network exists and is both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            return true;
        }
        return false;
    }

    public void startAdLoading() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        // Resumes the banner paused in stopAdLoading.
        adView.resume();
        handler.removeCallbacks(adRecallRunnable);
        // Removing first keeps at most one attempt queued; a zero delay runs requestAd on the next
        // main-loop pass.
        handler.postDelayed(adRecallRunnable, 0);
    }

    public void stopAdLoading() {
        Log.e("Ads", "Ends");
        // Cancels the queued attempt so no retry fires while paused.
        handler.removeCallbacks(adRecallRunnable);
        adView.pause();
    }
}
