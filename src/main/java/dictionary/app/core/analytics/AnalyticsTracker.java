/*
 * Writes each event as "event category: action" and each screen as "screen name", as info lines
 * under the Analytics tag.
 */
package dictionary.app.core.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records the screens' analytics events. No analytics service is reached: the events go to the log.
 */
public class AnalyticsTracker {
    public static final String TAG = "Analytics";

    public AnalyticsTracker(Context context) {
    }

    public void trackEvent(String category, String action) {
        Log.i(TAG, "event " + category + ": " + action);
    }

    public void trackScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
