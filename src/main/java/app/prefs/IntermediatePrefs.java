package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.dictionary.WordDatabase;
import app.model.QuizItem;
import app.model.WordDetail;

import java.util.ArrayList;

/**
 * Stages the word of the day as a quiz in its own "IntermediatePreference" file. Keys here may
 * reuse names from other preference files without clashing.
 */
public class IntermediatePrefs {
    /**
     * Shared Preferences
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Context
     */
    private Context context;

    /**
     * Operating mode for shared preferences
     * NOTE : switch the mode as per requirement
     * NOTE : Keep the mode private
     * i.e MODE_PRIVATE
     */
    private int mode = Context.MODE_PRIVATE;

    /**
     * Database Object
     */
    private WordDatabase database;

    /**
     * Preferences
     */
    private WordOfTheDayPrefs wordOfTheDayPrefs;

    /**
     * Constructor
     *
     * @param context : context
     */
    public IntermediatePrefs(Context context) {
        // The context is kept because getQuiz builds a QuizOfTheDayPrefs from it when it has to
        // fall back.
        this.context = context;

        //Initializing database
        database = new WordDatabase(context);

        //Instantiating other necessary preferences
        wordOfTheDayPrefs = new WordOfTheDayPrefs(context);

        //Creating shared preferences object
        preferences = this.context.getSharedPreferences("IntermediatePreference", mode);
        // One editor is created here and reused by every write, so
        // puts stay pending until the next commit.
        editor = preferences.edit();
    }

    /**
     * To return the cached quiz
     * from shared preferences
     *
     * @return : quiz details as ArrayList object
     */
    public ArrayList<QuizItem> getQuiz() {
        ArrayList<QuizItem> wordDetails = new ArrayList<QuizItem>();
        QuizItem quizItem = new QuizItem();

        quizItem.setCorrectAnswer(preferences.getString("meaning", ""));  //setting meaning to get shared preference string meaning
        quizItem.setWord(preferences.getString("word", ""));     // setting word to get shared preference string word
        // Java evaluates the default argument first, so each of these lines queries the database
        // even when the option is already cached.
        quizItem.setOption1(preferences.getString("option_1", database.getRandomWord())); //setting option_1 to get shared preference string option_1
        quizItem.setOption2(preferences.getString("option_2", database.getRandomWord())); //setting option_2 to get shared preference string option_2
        quizItem.setOption3(preferences.getString("option_3", database.getRandomWord())); //setting option_3 to get shared preference string option_3

        wordDetails.add(quizItem);       //adding extracted word detail into arraylist

        //Falling back to the quiz of the day when no meaning is cached
        if (wordDetails.get(0).getCorrectAnswer().isEmpty()) {
            // A missing meaning reads as "" through the default above, so the fallback runs both
            // when nothing is cached and when an empty meaning was stored. QuizOfTheDayPrefs is
            // created here rather than in the constructor because its own constructor builds an
            // IntermediatePrefs, and doing it there would recurse without end.
            QuizOfTheDayPrefs quizOfTheDayPrefs = new QuizOfTheDayPrefs(context);
            return quizOfTheDayPrefs.getQuizOfTheDay();
        }

        //return word description and details
        return wordDetails;
    }

    /**
     * To cache word of the day in shared preferences
     */
    public void cacheWordOfTheDay() {
        ArrayList<WordDetail> newWordDetail = wordOfTheDayPrefs.getWordOfTheDay();
        // getWordOfTheDay always returns one item. When nothing was saved it carries id 0 and
        // empty strings, and the empty meaning later sends getQuiz to its fallback.
        editor.putInt("id", newWordDetail.get(0).getId()); //putting id as shared preference integer id
        editor.putString("word", newWordDetail.get(0).getWord()); //putting word as shared preference string word
        editor.putString("meaning", newWordDetail.get(0).getMeaning()); //putting meaning as shared preference string meaning
        editor.putString("category", newWordDetail.get(0).getCategory()); //putting category as shared preference string category

        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }
}
