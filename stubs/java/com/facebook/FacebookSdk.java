// Stand-in for the Facebook SDK, which can't be had here (see README): initialising sends nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * The real SDK reads the app ID at this point; this version ignores the context.
     */
    public static void sdkInitialize(Context context) {
    }
}
