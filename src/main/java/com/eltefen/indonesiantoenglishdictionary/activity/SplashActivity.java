package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dictionary.WordDatabase;
import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import dictionary.app.core.analytics.AnalyticsTracker;
import app.model.WordEntry;

import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

  private static int splashDelay = 5000;
  public static ArrayList<WordEntry> englishWords;
  public static ArrayList<WordEntry> indonesianWords;
  private AnalyticsTracker analytics;
  private boolean wordNotification = false;
  private boolean quizNotification = false;
  private final Handler handler = new Handler();


  private void loadEnglishWords() {
    // The loader runs in the background while the splash shows, and sets the static list on the
    // UI thread when it finishes; until then the list keeps its previous value, null on first
    // launch.
    new WordListLoader(this, "English") {
      @Override
      protected void onPostExecute(ArrayList<WordEntry> words) {
        englishWords = words;
      }
    }.execute();
  }

  private void loadIndonesianWords() {
    new WordListLoader(this, "Indonesian") {
      @Override
      protected void onPostExecute(ArrayList<WordEntry> words) {
        indonesianWords = words;
      }
    }.execute();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    wordNotification = getIntent().getBooleanExtra("word_notification", false);
    quizNotification = getIntent().getBooleanExtra("quiz_notification", false);

    analytics = new AnalyticsTracker(this);

    // create the database
    WordDatabase wordDatabase = new WordDatabase(this);
    try {
      // The database is prepared and closed before the word lists load; a failure shows a toast
      // and startup carries on.
      wordDatabase.prepareDatabase();
      wordDatabase.close();
    } catch (IOException e) {
      Toast.makeText(this, "Error creating database", Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    }

    //Load the English and Indonesian word lists
    loadEnglishWords();
    loadIndonesianWords();

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash);

    // run a runnable after the set delay
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {

        Intent intent;
        //If SplashActivity started from a notification
        //Launch associated activity
        if (quizNotification) {
          analytics.trackEvent("quiz_of_the_day_notification", "Notification_Tapped");
          intent = new Intent(SplashActivity.this, QuizOfTheDayActivity.class);
          intent.putExtra("quiz_notification", quizNotification);

        } else {
          intent = new Intent(SplashActivity.this, MainActivity.class);
          intent.putExtra("word_notification", wordNotification);
        }

        startActivity(intent);
        // Finishing keeps Back from returning to the splash screen.
        finish();

      }
    }, splashDelay);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Leaving the splash, as with Back, cancels the pending start of the next screen.
    handler.removeCallbacksAndMessages(null);
  }
}
