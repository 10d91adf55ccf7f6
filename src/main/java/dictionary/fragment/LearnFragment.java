/*
 * Builds the home screen: a word-of-the-day card and a quiz prompt, both read from
 * preference-backed stores created in onCreate. onViewCreated first makes sure each store has
 * content. It saves a word when none exists, and it either caches or saves a quiz depending on the
 * notification and random-set flags. Only then does it render both cards. Tapping the word card
 * sends wordId and the displayed word to WordMeaningActivity, and tapping the quiz card opens
 * QuizOfTheDayActivity.
 */
package dictionary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltefen.indonesiantoenglishdictionary.activity.QuizOfTheDayActivity;
import com.eltefen.indonesiantoenglishdictionary.activity.WordMeaningActivity;
import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import dictionary.app.core.analytics.AnalyticsTracker;
import app.model.QuizItem;
import app.model.WordDetail;
import app.prefs.QuizOfTheDayPrefs;
import app.prefs.WordOfTheDayPrefs;

import java.util.ArrayList;

public class LearnFragment extends Fragment {

    private TextView indonesianWordView;
    private TextView meaningView;
    private TextView wordTypeView;
    private TextView quizTextView;
    private RelativeLayout wordOfDayLayout;
    private RelativeLayout quizOfDayLayout;
    /**
     * Set only by showWordOfTheDay and read by the word-card click, so it always belongs to the
     * word currently shown.
     */
    private int wordId;
    private WordOfTheDayPrefs wordOfDayRepository;
    private QuizOfTheDayPrefs quizRepository;
    private AnalyticsTracker analytics;

    private void bindViews(View rootView) {
        indonesianWordView = (TextView) rootView.findViewById(R.id.indonesian_word);
        meaningView = (TextView) rootView.findViewById(R.id.indonesian_word_meaning);
        wordTypeView = (TextView) rootView.findViewById(R.id.indonesian_word_type);
        quizTextView = (TextView) rootView.findViewById(R.id.quiz_text);
        wordOfDayLayout = (RelativeLayout) rootView.findViewById(R.id.word_of_the_day_layout);
        quizOfDayLayout = (RelativeLayout) rootView.findViewById(R.id.quiz_of_the_day_layout);
    }

    public static LearnFragment newInstance() {
        return new LearnFragment();
    }

    private void showQuiz() {
        // Only the first element is displayed, so the store must return at least one item or
        // get(0) throws.
        ArrayList<QuizItem> quizList = quizRepository.getQuizOfTheDay();
        quizTextView.setText("Do you know the meaning of '" + quizList.get(0).getWord() + "'?");
    }

    private void showWordOfTheDay() {
        ArrayList<WordDetail> wordDetailList = wordOfDayRepository.getWordOfTheDay();
        // The id, word, meaning and category all come from the same first element, so the tap
        // later opens exactly the word on screen.
        wordId = wordDetailList.get(0).getId();
        indonesianWordView.setText(wordDetailList.get(0).getWord());
        meaningView.setText(wordDetailList.get(0).getMeaning());
        wordTypeView.setText(wordDetailList.get(0).getCategory());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_learn, container, false);
        bindViews(rootView);
        // analytics is created in onCreate, which the fragment lifecycle runs before onCreateView,
        // so it is not null here.
        analytics.trackScreen(getActivity(), "Home Screen");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A word is saved only when none is stored, so reopening the screen shows the stored word
        // instead of replacing it.
        if (!wordOfDayRepository.isWotdExist()) {
            wordOfDayRepository.saveWordOfTheDay();
        }
        showWordOfTheDay();
        // With the first-notification flag set and a stored quiz, the quiz is cached from the
        // intermediate store. Otherwise a quiz is saved at most once: the random-set flag is
        // raised just before saving, and later visits then skip this branch.
        if (quizRepository.isFirstNotification() && quizRepository.isQuizOfTheDayExist()) {
            quizRepository.cacheQuizFromIntermediate();
        } else if (!quizRepository.isRandomQuizSet()) {
            quizRepository.setRandomQuizSet(true);
            quizRepository.saveQuizOfTheDay();
        }
        // Runs after the branch above, so the quiz store has had its chance to be filled before
        // get(0) reads it.
        showQuiz();

        wordOfDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WordMeaningActivity.class);
                intent.putExtra("id", wordId);
                intent.putExtra("title", "Indonesian to English");
                intent.putExtra("word", indonesianWordView.getText().toString());
                // Sends add_to_recent as false, whereas both dictionary word lists send true.
                intent.putExtra("add_to_recent", false);
                startActivity(intent);
            }
        });

        quizOfDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), QuizOfTheDayActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stores and the tracker are made here, before any view callback, because onCreateView
        // and onViewCreated both use them.
        wordOfDayRepository = new WordOfTheDayPrefs(getContext());
        quizRepository = new QuizOfTheDayPrefs(getContext());
        analytics = new AnalyticsTracker(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() or getView() can be null if the hint arrives before the view exists or
        // after it is gone. The resulting exception is caught and printed, so this method never
        // throws for that reason.
        if (!isVisibleToUser) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
