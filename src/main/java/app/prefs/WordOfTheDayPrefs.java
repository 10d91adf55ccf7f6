/*
 * Keeps one word of the day (its id, word, meaning and category) in the WordOfTheDayPreference
 * file, together with a wotd_exist flag. saveWordOfTheDay picks a random database entry and marks
 * it as existing, and getWordOfTheDay reads it back. IntermediatePrefs.cacheWordOfTheDay copies
 * that result into its own file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.dictionary.WordDatabase;
import app.model.WordDetail;

import java.util.ArrayList;

/**
 * Saving preferences related to
 * Word of the day
 */


public class WordOfTheDayPrefs {

    //Shared Preferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    //Database Object
    private WordDatabase database;

    //Operating mode for shared preferences
    private int mode = Context.MODE_PRIVATE;

    //Constructor
    public WordOfTheDayPrefs(Context context) {
        //Initializing database
        database = new WordDatabase(context);

        //Creating shared preferences object
        preferences = context.getSharedPreferences("WordOfTheDayPreference", mode);
        // One editor is reused by every write.
        editor = preferences.edit();
    }

    /**
     * Returns a one-item list; before any save it holds id 0 and empty strings.
     */
    public ArrayList<WordDetail> getWordOfTheDay() {
        ArrayList<WordDetail> wordDetails = new ArrayList<WordDetail>();
        WordDetail wordDetail = new WordDetail();

        wordDetail.setId(preferences.getInt("id", 0));
        wordDetail.setWord(preferences.getString("word_of_the_day", ""));
        wordDetail.setMeaning(preferences.getString("word_of_the_day_meaning", ""));
        wordDetail.setCategory(preferences.getString("word_of_the_day_category", ""));

        wordDetails.add(wordDetail);

        return wordDetails;
    }

    /**
     * Changes only the flag; the stored word, meaning and category stay in place.
     */
    public void setWotdExist(boolean bool) {
        editor.putBoolean("wotd_exist", bool);
        editor.commit();
    }

    public Boolean isWotdExist() {
        return preferences.getBoolean("wotd_exist", false);
    }

    /**
     * Only the first entry of getRandomWordDetails is stored, and the flag is committed together
     * with the word in one commit.
     */
    public void saveWordOfTheDay() {
        ArrayList<WordDetail> wordDetail = database.getRandomWordDetails();

        editor.putInt("id", wordDetail.get(0).getId());
        editor.putString("word_of_the_day", wordDetail.get(0).getWord());
        editor.putString("word_of_the_day_meaning", wordDetail.get(0).getMeaning());
        editor.putString("word_of_the_day_category", wordDetail.get(0).getCategory());
        editor.putBoolean("wotd_exist", true);

        editor.commit();
    }
}
