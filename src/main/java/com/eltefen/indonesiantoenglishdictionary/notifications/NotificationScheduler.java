/*
 * Turns an hour, a minute and an am/pm choice into an intent for NotificationReceiver, then
 * registers or removes a daily repeating RTC_WAKEUP alarm for it. The intent carries the time
 * itself, so the intent built by getAlarmIntent is what both scheduleAlarm and cancelAlarm take.
 */
package com.eltefen.indonesiantoenglishdictionary.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets and cancels the daily alarms that NotificationReceiver turns into notifications.
 */
public class NotificationScheduler {
    public static final String EXTRA_HOUR = "hour";
    public static final String EXTRA_MINUTE = "minute";
    public static final String EXTRA_AM_PM = "am_pm";

    private final Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    /**
     * Describes the daily alarm at hour:minute "am" or "pm" (8, 0, "pm" is 20:00), aimed at the
     * receiver.
     */
    public Intent getAlarmIntent(int hour, int minute, String amPm) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(EXTRA_HOUR, hour);
        intent.putExtra(EXTRA_MINUTE, minute);
        intent.putExtra(EXTRA_AM_PM, amPm);
        return intent;
    }

    /**
     * Repeats the alarm daily from its next occurrence.
     */
    public void scheduleAlarm(Intent alarmIntent) {
        Calendar time = Calendar.getInstance();
        // Converts to 24-hour time. For example, 8 pm gives 8 % 12 + 12 = 20, 12 am gives 0 and 12
        // pm gives 12. A missing hour counts as 0.
        time.set(Calendar.HOUR_OF_DAY, alarmIntent.getIntExtra(EXTRA_HOUR, 0) % 12
                + ("pm".equals(alarmIntent.getStringExtra(EXTRA_AM_PM)) ? 12 : 0));
        time.set(Calendar.MINUTE, alarmIntent.getIntExtra(EXTRA_MINUTE, 0));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // An alarm time that has already passed today moves to tomorrow. At 21:00 an alarm for 8
        // pm goes to 20:00 the next day. An equal time also moves.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Fires first at the computed time and then every INTERVAL_DAY after that.
        alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent(alarmIntent));
    }

    public void cancelAlarm(Intent alarmIntent) {
        alarmManager().cancel(pendingIntent(alarmIntent));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // The am and pm alarms are told apart by their request codes.
    private PendingIntent pendingIntent(Intent alarmIntent) {
        // Extras take no part in PendingIntent matching. Any intent with the same am/pm value
        // therefore finds the scheduled alarm, so cancelling works and scheduling again replaces
        // it.
        int requestCode = "pm".equals(alarmIntent.getStringExtra(EXTRA_AM_PM)) ? 1 : 0;
        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
