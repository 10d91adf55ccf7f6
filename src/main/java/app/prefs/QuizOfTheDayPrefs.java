/*
 * Stores one quiz question (a word, its meaning and three options) in the QuizOfTheDayPreference
 * file, along with flags for the first notification and for whether a random quiz has been set.
 * saveQuizOfTheDay fills the quiz from a random database entry, and cacheQuizFromIntermediate
 * fills it by copying IntermediatePrefs.getQuiz. getQuizOfTheDay reads the quiz back. Every write
 * goes through the single editor made in the constructor and is committed at once.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.dictionary.WordDatabase;
import app.model.QuizItem;
import app.model.WordDetail;

import java.util.ArrayList;

public class QuizOfTheDayPrefs {
    //Database Object
    private WordDatabase database;

    //Shared Preferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    //Operating mode for shared preferences
    private int mode = Context.MODE_PRIVATE;

    private IntermediatePrefs intermediatePrefs;

    public QuizOfTheDayPrefs(Context context) {
        //Initializing database
        database = new WordDatabase(context);

        // Each instance builds its own IntermediatePrefs, which opens its own WordDatabase and
        // WordOfTheDayPrefs.
        intermediatePrefs = new IntermediatePrefs(context);

        preferences = context.getSharedPreferences("QuizOfTheDayPreference", mode);
        editor = preferences.edit();
    }

    public void setFirstNotification(boolean bool) {
        editor.putBoolean("first_notification" , bool);
        editor.commit();
    }

    public boolean isFirstNotification() {
        return preferences.getBoolean("first_notification" , false);
    }

    public void setRandomQuizSet(boolean bool) {
        editor.putBoolean("random_quiz_set" , bool);
        editor.commit();
    }

    public boolean isRandomQuizSet() {
        return preferences.getBoolean("random_quiz_set" , false);
    }

    /**
     * Always returns a one-item list, and any key never saved comes back as an empty string.
     */
    public ArrayList<QuizItem> getQuizOfTheDay() {
        ArrayList<QuizItem> wordDetails = new ArrayList<QuizItem>();
        QuizItem quizItem = new QuizItem();

        quizItem.setCorrectAnswer(preferences.getString("quiz_of_the_day_meaning", ""));
        quizItem.setWord(preferences.getString("quiz_of_the_day", ""));
        quizItem.setOption1(preferences.getString("option_1", ""));
        quizItem.setOption2(preferences.getString("option_2", ""));
        quizItem.setOption3(preferences.getString("option_3", ""));

        wordDetails.add(quizItem);

        return wordDetails;
    }

    public Boolean isQuizOfTheDayExist() {
        return preferences.getBoolean("qotd_exist", false);
    }

    /**
     * When the intermediate file has no cached meaning, getQuiz returns this same file's quiz, so
     * the values are written back unchanged; qotd_exist is left as it was.
     */
    public void cacheQuizFromIntermediate() {
        ArrayList<QuizItem> quizDetails = intermediatePrefs.getQuiz();
        editor.putString("quiz_of_the_day", quizDetails.get(0).getWord());
        editor.putString("quiz_of_the_day_meaning", quizDetails.get(0).getCorrectAnswer());
        editor.putString("option_1", quizDetails.get(0).getOption1());
        editor.putString("option_2", quizDetails.get(0).getOption2());
        editor.putString("option_3", quizDetails.get(0).getOption3());

        editor.commit();
    }

    public void saveQuizOfTheDay() {
        // Only the first entry is used; the three options come from separate getRandomWord calls,
        // and nothing here checks them against each other or against the answer.
        ArrayList<WordDetail> wordDetail = database.getRandomWordDetails();

        editor.putString("quiz_of_the_day", wordDetail.get(0).getWord());
        editor.putString("quiz_of_the_day_meaning", wordDetail.get(0).getMeaning());
        editor.putString("option_1", database.getRandomWord());
        editor.putString("option_2", database.getRandomWord());
        editor.putString("option_3", database.getRandomWord());
        editor.putBoolean("qotd_exist", true);

        editor.commit();
    }
}
