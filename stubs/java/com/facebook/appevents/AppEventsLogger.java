// Stand-in for the Facebook SDK's app-event logging, which can't be had here (see README): it
// records and sends nothing.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, while the SDK reads the app ID from it.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
