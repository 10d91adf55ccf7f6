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
import java.util.concurrent.ExecutionException;

public class SplashActivity extends AppCompatActivity {

  private static int splashDelay = 5000;
  public static ArrayList<WordEntry> englishWords;
  public static ArrayList<WordEntry> indonesianWords;
  private AnalyticsTracker analytics;
  private boolean wordNotification = false;
  private boolean quizNotification = false;


  private void loadEnglishWords() {
    try {
      // get() blocks the calling thread until the loader finishes; on failure the static list
      // keeps its previous value, null on first launch.
      englishWords = new WordListLoader(this, "English").execute().get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
  }

  private void loadIndonesianWords() {
    try {
      indonesianWords = new WordListLoader(this, "Indonesian").execute().get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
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

    Handler handler = new Handler();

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
}
