/*
 * Runs when either daily alarm fires and posts a notification that opens SplashActivity. The am_pm
 * extra picks the branch. "pm" updates the stored word and quiz state and posts with id 1. Any
 * other value, including a missing extra, posts the quiz question with id 2. Both branches then
 * share the channel setup and the builder.
 */
package com.eltefen.indonesiantoenglishdictionary.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.eltefen.indonesiantoenglishdictionary.activity.SplashActivity;

import app.model.WordDetail;
import app.prefs.IntermediatePrefs;
import app.prefs.QuizOfTheDayPrefs;
import app.prefs.WordOfTheDayPrefs;

/**
 * The daily alarms. The "pm" one moves the word of the day into the next quiz, picks a new word
 * and announces it; the "am" one announces the quiz of the day.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP drops
        // activities above an existing SplashActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String title;
        String text;
        int id;
        if ("pm".equals(intent.getStringExtra(NotificationScheduler.EXTRA_AM_PM))) {
            // Runs before saveWordOfTheDay, so it sees the stored word as it was before this
            // alarm.
            new IntermediatePrefs(context).cacheWordOfTheDay();
            WordOfTheDayPrefs wordOfTheDayPrefs = new WordOfTheDayPrefs(context);
            wordOfTheDayPrefs.saveWordOfTheDay();
            new QuizOfTheDayPrefs(context).setFirstNotification(true);
            // get(0) needs the saved list to hold at least one word, or it throws. The same holds
            // for the quiz list in the other branch.
            WordDetail word = wordOfTheDayPrefs.getWordOfTheDay().get(0);
            title = context.getString(R.string.word_of_the_day);
            text = word.getWord() + ": " + word.getMeaning();
            // A boolean extra that marks the launch as coming from this notification.
            open.putExtra("word_notification", true);
            id = 1;
        } else {
            title = context.getString(R.string.quiz_of_the_day);
            text = "Do you know the meaning of '" + new QuizOfTheDayPrefs(context).getQuizOfTheDay().get(0).getWord() + "'?";
            open.putExtra("quiz_notification", true);
            id = 2;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not replace it, so repeating this on
            // every alarm changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_notifications), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_translator)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
