/*
 * Translator screen: the user types a word and taps translate. An AsyncTask then calls
 * Translator.translate off the UI thread with the direction flag and the stored keyword, and
 * writes the result into the second field. The direction flag is loaded from SpanishToEnglishPrefs
 * in onCreateView. The switch button flips and saves the flag, and also swaps the two labels and
 * the switch icon. onCreate must run before onCreateView because preferences, translator and
 * analytics are built there. The same click handler opens the thesaurus, recent-words and
 * favorites screens, and the keyboard is shown or hidden around input and when the fragment leaves
 * view.
 */
package dictionary.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltefen.indonesiantoenglishdictionary.activity.FavoritesActivity;
import com.eltefen.indonesiantoenglishdictionary.activity.RecentWordsActivity;
import com.eltefen.indonesiantoenglishdictionary.activity.ThesaurusActivity;
import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import dictionary.app.core.ads.AdManager;
import dictionary.app.core.analytics.AnalyticsTracker;
import dictionary.app.core.data.Translator;
import dictionary.app.core.listener.ScreenListener;
import app.prefs.SpanishToEnglishPrefs;

public class TranslatorFragment extends Fragment implements View.OnClickListener, ScreenListener, KeyboardView.OnKeyboardActionListener {

    private SpanishToEnglishPrefs preferences;
    /**
     * Direction flag passed to translator.translate. It is loaded from and saved to
     * preferences.isIndonesianLanguage/setIndonesianLanguage, and when it is true the first
     * label reads Indonesian.
     */
    private boolean englishSelected = true;
    private EditText keyWordInput;
    private EditText translatedText;
    private ImageView switchLanguageButton;
    private Button translateButton;
    private RelativeLayout keyWordLayout;
    private Translator translator;
    /**
     * Copied from the input just before a TranslateTask starts. The task reads it in the
     * background, then writes it back into the input when done.
     */
    private String keyWord;
    private ImageButton thesaurusButton;
    private ImageButton recentWordsButton;
    private ImageButton favoritesButton;
    private TextView englishLabel;
    private TextView indonesianLabel;
    private AnalyticsTracker analytics;

    private void bindViews(View rootView) {

        englishLabel = (TextView) rootView.findViewById(R.id.english_label);
        indonesianLabel = (TextView) rootView.findViewById(R.id.indonesian_label);

        keyWordInput = (EditText) rootView.findViewById(R.id.key_word_text);
        translatedText = (EditText) rootView.findViewById(R.id.translated_text);
        // The input type is set to TYPE_NULL and then only the raw type is set to text. Because of
        // this, focusing the field does not by itself raise the keyboard, so the touch and layout
        // handlers call showKeyboard explicitly.
        keyWordInput.setInputType(InputType.TYPE_NULL);
        keyWordInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        keyWordInput.setCursorVisible(true);
        // Long-press is turned off, so the field does not open its text selection menu.
        keyWordInput.setLongClickable(false);
        switchLanguageButton = (ImageView) rootView.findViewById(R.id.ic_switch_language);

        translateButton = (Button) rootView.findViewById(R.id.translate_button);
        keyWordLayout = (RelativeLayout) rootView.findViewById(R.id.key_word_layout);

        thesaurusButton = (ImageButton) rootView.findViewById(R.id.thesaurus_button);
        recentWordsButton = (ImageButton) rootView.findViewById(R.id.recent_words_button);
        favoritesButton = (ImageButton) rootView.findViewById(R.id.favorites_button);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever any active network is reported, whatever its connection state.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public static TranslatorFragment newInstance() {
        return new TranslatorFragment();
    }

    /**
     * Runs on every translate tap, before the empty-input check.
     */
    private void showInterstitialAd() {
        AdManager.getInstance(getContext()).showAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(rootView);
        // Read back on every view creation, so the chosen direction persists across leaving and
        // reopening the screen. The label texts below are set from it, with true putting
        // Indonesian first.
        englishSelected = preferences.isIndonesianLanguage();

        if (englishSelected == false) {
            englishLabel.setText(getString(R.string.english));
            indonesianLabel.setText(getString(R.string.indonesian));
        } else {
            englishLabel.setText(getString(R.string.indonesian));
            indonesianLabel.setText(getString(R.string.english));
        }
        hideKeyboard();
        switchLanguageButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        keyWordLayout.setOnClickListener(this);

        keyWordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Other actions return false so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    String keyword = keyWordInput.getText().toString();
                    keyWordInput.setCursorVisible(true);

                    if (keyword.equals("") || keyword.isEmpty()) {
                        Toast.makeText(getActivity(), "No word found", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // matches needs the whole string to be whitespace: "   " matches but " a "
                    // does not. The empty string was already handled by the check above.
                    if (keyword.matches("\\s*")) {
                        Toast.makeText(getActivity(), "Please enter a word to translate", Toast.LENGTH_SHORT).show();
                        keyWordInput.setText("");
                        return true;
                    }

                    Toast.makeText(getActivity(), "english", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

        // Fires on every touch event, down, move and up alike. Returning true consumes the event,
        // so the EditText's own touch handling never runs. That is why focus, the cursor at the
        // end of the text, and the keyboard are all handled here.
        keyWordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyWordInput.setFocusableInTouchMode(true);
                keyWordInput.setCursorVisible(true);
                keyWordInput.setSelection(keyWordInput.getText().length());
                keyWordInput.requestFocus();
                showKeyboard();
                return true;
            }
        });

        thesaurusButton.setOnClickListener(this);
        recentWordsButton.setOnClickListener(this);
        favoritesButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new SpanishToEnglishPrefs(getContext());
        translator = new Translator();
        analytics = new AnalyticsTracker(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // May be called before the fragment and its views are created
            if (analytics != null && keyWordInput != null && translatedText != null) {
                analytics.trackScreen(getActivity(), "Translator Screen");

                // Both fields are cleared each time the screen becomes visible, so a translation
                // from a previous visit is not shown.
                keyWordInput.setText("");
                translatedText.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ic_switch_language:
                // Clears both fields and flips and saves the flag. It swaps the label texts, the
                // icon, and the icon tint. The keyboard is shown when the flag becomes false and
                // hidden when it becomes true.
                keyWordInput.setText("");
                translatedText.setText("");
                if (englishSelected == true) {
                    analytics.trackEvent("Translator_Language_Switch", "English Selected");
                    englishSelected = false;
                    preferences.setIndonesianLanguage(false);
                    switchLanguageButton.setImageResource(R.drawable.ic_translator);
                    // setImageTintList exists only from API 21 (Lollipop), so on older devices the
                    // icon keeps its default tint in both directions.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        switchLanguageButton.setImageTintList(null);
                    englishLabel.setText(getString(R.string.english));
                    indonesianLabel.setText(getString(R.string.indonesian));
                    showKeyboard();
                    keyWordInput.setText("");
                } else {
                    analytics.trackEvent("Translator_Language_Switch", "Indonesian Selected");
                    englishSelected = true;
                    preferences.setIndonesianLanguage(true);
                    switchLanguageButton.setImageResource(R.drawable.ic_translator_hover);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        switchLanguageButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    }
                    englishLabel.setText(getString(R.string.indonesian));
                    indonesianLabel.setText(getString(R.string.english));
                    hideKeyboard();
                }

                break;
            case R.id.key_word_layout:
                keyWordInput.requestFocus();
                keyWordInput.setCursorVisible(true);
                showKeyboard();
                break;
            case R.id.translate_button:
                analytics.trackEvent("Translate_Button", "Tapped");
                showInterstitialAd();
                // Uses the same whitespace rule as the search action. A blank input starts no task
                // and is cleared, but the ad call above has already run.
                if (keyWordInput.getText().toString().isEmpty() || keyWordInput.getText().toString().matches("\\s*")) {
                    Toast.makeText(getContext(), "Enter some word", Toast.LENGTH_SHORT).show();
                    keyWordInput.setText("");
                } else {
                    hideKeyboard();
                    keyWord = keyWordInput.getText().toString();
                    // A new task is created for each tap because an AsyncTask instance can be
                    // executed only once. No parameters are passed, since the task reads the
                    // keyWord and englishSelected fields instead.
                    new TranslateTask().execute();
                }
                break;
            case R.id.thesaurus_button:
                intent = new Intent(getContext(), ThesaurusActivity.class);
                startActivity(intent);
                break;
            case R.id.recent_words_button:
                intent = new Intent(getContext(), RecentWordsActivity.class);
                startActivity(intent);
                break;
            case R.id.favorites_button:
                intent = new Intent(getContext(), FavoritesActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * This callback and the other OnKeyboardActionListener callbacks below are empty, so key and
     * swipe events from a KeyboardView change nothing in this fragment.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void swipeDown() {

    }

    /**
     * Translates off the UI thread. If translate throws, the error is logged and result stays
     * null, which setText shows as empty beside a toast that the translation failed.
     */
    private class TranslateTask extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
         * the UI thread. It stays null when translate throws.
         */
        String result;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try {
                // englishSelected and keyWord are read from the enclosing fragment at the moment
                // the background work runs, not when the tap happened.
                result = translator.translate(englishSelected, keyWord);
            } catch (Exception e) {
                Log.e("error", "" + e.toString());
            }
            return result;
        }


        @Override
        protected void onPostExecute(String word) {
            // A fragment detached meanwhile, as on rotation or when its screen is closed, has no
            // context, and its dialog went with its activity: the result is dropped.
            if (getContext() == null) {
                return;
            }
            progressDialog.dismiss();
            // The network is checked only after translation was attempted. With no active network,
            // neither field is updated and only the connection toast appears.
            if (isNetworkAvailable()) {
                // The keyword is written back, and the cursor placed after it, so the input shows
                // exactly the text that was translated.
                keyWordInput.setText(keyWord);
                translatedText.setText(result);
                keyWordInput.setSelection(keyWordInput.length());
                if (result == null) {
                    Toast.makeText(getContext(), "Translation failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it
            // stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Translating...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideKeyboard() {
        // Exceptions, for example when no activity is attached, are caught and printed, so the
        // lifecycle and click code that calls this is not interrupted.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(keyWordInput.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard() {
        // Unlike hideKeyboard, nothing is caught here, so this needs an attached activity.
        // SHOW_IMPLICIT makes the request as an implicit one rather than a forced one.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keyWordInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
