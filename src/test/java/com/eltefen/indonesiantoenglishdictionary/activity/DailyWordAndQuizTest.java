/*
 * Covers the learn page's word and quiz of the day, the quiz screen's grading, the daily alarms
 * switched from settings, and the notifications those alarms post. Expected values are read back
 * from the prefs classes the app writes, so the tests follow whichever word the app picked rather
 * than fixed data. fire simulates alarm delivery: it creates the receiver named in the alarm's
 * saved intent and calls onReceive directly.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.click;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.follow;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.idle;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.dictionary.WordDatabase;
import app.model.MeaningItem;
import app.model.WordDetail;
import app.prefs.QuizOfTheDayPrefs;
import app.prefs.SpanishToEnglishPrefs;
import app.prefs.WordOfTheDayPrefs;
import dictionary.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class DailyWordAndQuizTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the view's background was created from, which lets the
     * tests tell the quiz option states apart.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Delivers an alarm's broadcast to the receiver it names, as the system does when it goes off. */
    private static void fire(Context context, PendingIntent alarm) throws Exception {
        // Requires the pending intent to name a component class that is a BroadcastReceiver with a
        // no-argument constructor; otherwise the reflection below throws.
        Intent broadcast = shadowOf(alarm).getSavedIntent();
        ((BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).getDeclaredConstructor()
                .newInstance()).onReceive(context, broadcast);
        // Idles so anything the receiver posted to the main looper has run before the caller
        // asserts.
        idle();
    }

    @Test
    public void learnPageShowsTheWordOfTheDayAndTheQuizAndOpensThem() {
        MainActivity main = AppRunner.startMain();
        WordDetail word = new WordOfTheDayPrefs(main).getWordOfTheDay().get(0);
        assertEquals(word.getWord(), text(main, R.id.indonesian_word));
        assertEquals(word.getMeaning(), text(main, R.id.indonesian_word_meaning));
        assertFalse(text(main, R.id.indonesian_word_type).isEmpty());
        List<String> meanings = new ArrayList<>();
        // Cross-checks with the database: the meaning shown must be one of the translations stored
        // for the word's id.
        for (MeaningItem meaning : new WordDatabase(main).getTranslations(word.getId())) {
            meanings.add(meaning.getMeaning());
        }
        assertTrue(meanings.contains(word.getMeaning()));
        String quiz = new QuizOfTheDayPrefs(main).getQuizOfTheDay().get(0).getWord();
        assertEquals("Do you know the meaning of '" + quiz + "'?", text(main, R.id.quiz_text));

        // click reads the next started activity from main, so each click must start exactly one
        // activity before the next one is read.
        WordMeaningActivity meaning = click(main, R.id.word_of_the_day_layout, WordMeaningActivity.class);
        assertEquals(word.getWord(), text(meaning, R.id.word));
        assertTrue(text(meaning, R.id.meaning).contains(word.getMeaning()));
        QuizOfTheDayActivity quizScreen = click(main, R.id.quiz_of_the_day_layout, QuizOfTheDayActivity.class);
        // The quiz screen shows the same question text as the card on the learn page.
        assertEquals(text(main, R.id.quiz_text), text(quizScreen, R.id.quiz_text));
    }

    @Test
    public void quizGradesTheChosenOption() {
        MainActivity main = AppRunner.startMain();
        String answer = new QuizOfTheDayPrefs(main).getQuizOfTheDay().get(0).getCorrectAnswer();
        int[] options = {R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4};

        QuizOfTheDayActivity quiz = click(main, R.id.quiz_of_the_day_layout, QuizOfTheDayActivity.class);
        // Submitting with nothing selected must only toast, leaving the quiz open for the clicks
        // below.
        quiz.findViewById(R.id.submit_button).performClick();
        assertEquals("Please select an answer", toast());
        int right = 0;
        // Finds the index of the option whose label equals the stored correct answer; it would run
        // past the array if no option matched.
        while (!text(quiz, options[right]).equals(answer)) {
            right++;
        }
        // Takes the next option, wrapping around, so it always differs from the right one; for
        // example, right 3 gives wrong 0.
        int wrong = (right + 1) % 4;
        quiz.findViewById(options[wrong]).performClick();
        // A selected option shows the submit background, while unselected options keep the plain
        // option background.
        assertEquals(R.drawable.submit_button_background, background(quiz.findViewById(options[wrong])));
        assertEquals(R.drawable.quiz_option_background, background(quiz.findViewById(options[right])));
        quiz.findViewById(R.id.submit_button).performClick();
        assertEquals("Wrong Answer: Go Back", toast());
        // After a wrong submit both outcomes are marked: the chosen option as incorrect and the
        // right one as correct.
        assertEquals(R.drawable.quiz_option_incorrect, background(quiz.findViewById(options[wrong])));
        assertEquals(R.drawable.quiz_option_correct, background(quiz.findViewById(options[right])));

        quiz = click(main, R.id.quiz_of_the_day_layout, QuizOfTheDayActivity.class);
        // The right option is looked up again on the new screen rather than reusing the old index.
        right = 0;
        while (!text(quiz, options[right]).equals(answer)) {
            right++;
        }
        quiz.findViewById(options[right]).performClick();
        quiz.findViewById(R.id.submit_button).performClick();
        assertEquals("Correct Answer: Go Back", toast());
        assertEquals(R.drawable.quiz_option_correct, background(quiz.findViewById(options[right])));
    }

    @Test
    public void settingsSwitchSchedulesAndCancelsTheDailyAlarms() {
        MainActivity main = AppRunner.startMain();
        // Start-up alone leaves exactly one alarm scheduled, while re-enabling the switch below
        // yields two.
        assertEquals(1, alarms(main).size());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat notifications = settings.findViewById(R.id.notification_switch);
        assertTrue(notifications.isChecked());

        // Turning the switch off stores the preference and cancels every scheduled alarm.
        notifications.setChecked(false);
        assertFalse(new SpanishToEnglishPrefs(main).isNotifications());
        assertEquals(0, alarms(main).size());

        notifications.setChecked(true);
        assertTrue(new SpanishToEnglishPrefs(main).isNotifications());
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms(main)) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            // Converts each trigger to minutes after midnight in the default time zone; for
            // example, 8:00 gives 480 and 20:00 gives 1200.
            hours.add(time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Every trigger must be later than now, whatever hour the test runs at.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }
        // Sorting removes any dependence on the order the alarms were registered in.
        hours.sort(null);
        assertEquals(List.of(8 * 60, 20 * 60), hours);
    }

    @Test
    public void dailyAlarmsPostNotificationsThatOpenTheirScreens() throws Exception {
        MainActivity main = AppRunner.startMain();
        String oldWord = new WordOfTheDayPrefs(main).getWordOfTheDay().get(0).getWord();
        // Firing the one alarm present after start-up must replace the word of the day.
        fire(main, alarms(main).get(0).operation);
        WordDetail word = new WordOfTheDayPrefs(main).getWordOfTheDay().get(0);
        assertNotEquals(oldWord, word.getWord());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification text joins the new word and its meaning with a colon and a space.
        assertEquals(word.getWord() + ": " + word.getMeaning(), shadowOf(notification).getContentText());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The notification opens the splash, and relaunching through it must carry its extras on
        // to MainActivity.
        Intent next = AppRunner.launch(opened);
        MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        HomeFragment home = (HomeFragment) fromNotification.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Opened from this notification, the home pager starts on page 1 rather than 0, and the
        // quiz now asks about the previous word of the day.
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals("Do you know the meaning of '" + oldWord + "'?", text(fromNotification, R.id.quiz_text));

        // Toggling the switch off and on yields both daily alarms; the one whose saved intent has
        // am_pm set to am is fired. am stays null if no alarm carries that extra, and fire then
        // fails.
        PendingIntent am = null;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.<SwitchCompat>findViewById(R.id.notification_switch).setChecked(false);
        settings.<SwitchCompat>findViewById(R.id.notification_switch).setChecked(true);
        for (ScheduledAlarm alarm : alarms(main)) {
            if ("am".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("am_pm"))) {
                am = alarm.operation;
            }
        }
        fire(main, am);
        notification = shadowOf(manager).getNotification(2);
        assertEquals("Do you know the meaning of '" + oldWord + "'?", shadowOf(notification).getContentText());
        next = AppRunner.launch(shadowOf(notification.contentIntent).getSavedIntent());
        // This notification's path through the splash leads to the quiz screen instead of
        // MainActivity.
        assertEquals(QuizOfTheDayActivity.class.getName(), next.getComponent().getClassName());
        QuizOfTheDayActivity quiz = Robolectric.buildActivity(QuizOfTheDayActivity.class, next).setup().get();
        // Back from a quiz opened this way starts MainActivity and finishes the quiz screen.
        quiz.onBackPressed();
        follow(quiz, MainActivity.class);
        assertTrue(quiz.isFinishing());
    }
}
