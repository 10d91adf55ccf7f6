/*
 * Keeps dictionary settings in the SpanishToEnglishDictionary preferences file: a stored database
 * version plus language, notification and feedback flags. Each setter puts its value through the
 * shared editor and commits immediately, and each getter reads with its own default.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saving preferences related to
 * Spanish to English dictionary
 */
public class SpanishToEnglishPrefs {

    //Shared Preferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    //Operating mode for shared preferences
    private int mode = Context.MODE_PRIVATE;

    //Context
    private Context context;

    //Constructor
    public SpanishToEnglishPrefs(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("SpanishToEnglishDictionary", mode);
        editor = preferences.edit();
    }

    public int getDbVersion() {
        // Returns 1 until setDbVersion has stored another value.
        return preferences.getInt("dbVersion", 1);

    }

    public void setDbVersion(int dbVersion) {
        editor.putInt("dbVersion", dbVersion);
        editor.commit();
    }

    /**
     * Writes the spanish_language key, which is the same key isIndonesianLanguage reads.
     */
    public void setIndonesianLanguage(boolean bool) {
        editor.putBoolean("spanish_language", bool);
        editor.commit();
    }

    public void setNotifications(boolean bool) {
        editor.putBoolean("notifications", bool);
        editor.commit();
    }

    public boolean isIndonesianLanguage() {
        return preferences.getBoolean("spanish_language", false);
    }

    public void setUserFeedback(boolean bool) {
        editor.putBoolean("user_feedback", bool);
        editor.commit();
    }

    public boolean isNotifications() {
        // Defaults to true, unlike the other flags, so notifications count as on until they are
        // turned off.
        return preferences.getBoolean("notifications", true);
    }

    public boolean isUserFeedback() {
        return preferences.getBoolean("user_feedback", false);
    }
}
