/*
 * Exercises the thesaurus screen, which each test opens from a fresh main screen. The tests cover
 * browsing by letter in either language, searching by typed text or a picked suggestion, and the
 * messages for bad input. They also cover the favorites and recent-words lists that opened words
 * feed. search returns the latest toast, so null means no message was shown and a meaning screen
 * was started instead. List contents are compared in lower case through the DictionaryWord items
 * the adapters hold.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.click;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.clickItem;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.follow;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.idle;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.model.DictionaryWord;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private MainActivity main;
    private ThesaurusActivity thesaurus;

    @Before
    public void openThesaurus() {
        main = AppRunner.startMain();
        thesaurus = click(main, R.id.thesaurus_button, ThesaurusActivity.class);
    }

    private String search(String text) {
        AutoCompleteTextView input = thesaurus.findViewById(R.id.dictionary_search);
        input.setText(text);
        // Sends the search editor action directly, as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return toast();
    }

    /**
     * Assumes every adapter item is a DictionaryWord; any other type would throw
     * ClassCastException.
     */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add(((DictionaryWord) list.getAdapter().getItem(i)).getWord().toLowerCase());
        }
        return words;
    }

    private static boolean allStartWith(List<String> words, String letter) {
        // An empty list counts as a failure, so a letter that loaded no words cannot pass.
        return !words.isEmpty() && words.stream().allMatch(word -> word.startsWith(letter));
    }

    @Test
    public void tappedLetterListsItsWordsInBothLanguages() {
        ListView letters = thesaurus.findViewById(R.id.alphabets);
        ListView words = thesaurus.findViewById(R.id.dictionary_words);
        // Before any tap, the list already shows only words starting with a.
        assertTrue(allStartWith(words(words), "a"));
        // Position 7 of the letter list is h when the list runs from a at 0; the assertion below
        // checks this.
        clickItem(letters, 7);
        assertTrue(words(words).contains("house"));
        assertTrue(allStartWith(words(words), "h"));

        ((SwitchCompat) thesaurus.findViewById(R.id.dictionary_language_switch)).setChecked(true);
        idle();
        // The views are fetched again after switching to Indonesian rather than reusing the
        // earlier references.
        letters = thesaurus.findViewById(R.id.alphabets);
        // Position 17 is r, counting from a at 0.
        clickItem(letters, 17);
        words = thesaurus.findViewById(R.id.dictionary_words);
        assertTrue(words(words).contains("rumah"));
        assertTrue(allStartWith(words(words), "r"));
        // Clicking the rumah row starts the meaning screen, titled for the Indonesian to English
        // direction.
        clickItem(words, words(words).indexOf("rumah"));
        WordMeaningActivity meaning = follow(thesaurus, WordMeaningActivity.class);
        assertEquals("Indonesian to English", meaning.getSupportActionBar().getTitle());
        assertTrue(((TextView) meaning.findViewById(R.id.meaning)).getText().toString().contains("house"));
    }

    @Test
    public void typedEnglishWordOpensItsIndonesianMeanings() {
        // No toast means the English word was found and a meaning screen was started.
        assertNull(search("House"));
        ActivityController<WordMeaningActivity> screen = Robolectric.buildActivity(WordMeaningActivity.class,
                shadowOf(thesaurus).getNextStartedActivity()).setup();
        WordMeaningActivity meaning = screen.get();
        assertEquals("English to Indonesian", meaning.getSupportActionBar().getTitle());
        assertEquals("House", ((TextView) meaning.findViewById(R.id.word)).getText().toString());
        assertTrue(((TextView) meaning.findViewById(R.id.meaning)).getText().toString().contains("rumah"));
        // The private textToSpeech field is read by reflection so its shutdown can be checked
        // after destroy.
        TextToSpeech speech = ReflectionHelpers.getField(meaning, "textToSpeech");
        // Running the lifecycle through to destroy must shut the speech engine down.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(speech).isShutdown());
    }

    @Test
    public void pickedIndonesianSuggestionOpensItsEnglishMeanings() throws InterruptedException {
        ((SwitchCompat) thesaurus.findViewById(R.id.dictionary_language_switch)).setChecked(true);
        idle();
        AutoCompleteTextView input = thesaurus.findViewById(R.id.dictionary_search);
        input.setText("ruma");
        // The suggestions are filtered on a background thread.
        for (int i = 0; i < 500 && input.getAdapter().getCount() > 100; i++) {
            // Waits until filtering has narrowed the list to at most 100 suggestions, for up to
            // 500 rounds of 10 ms.
            Thread.sleep(10);
            idle();
        }
        // The drop-down list shows the filtered suggestions; picking one clicks its row.
        ListView dropDown = new ListView(thesaurus);
        dropDown.setAdapter(input.getAdapter());
        int position = 0;
        // Walks the suggestions until it reaches rumah; the loop has no bound of its own.
        while (!"rumah".equals(input.getAdapter().getItem(position))) {
            position++;
        }
        // Calls the listener directly, with the adapter position given as both position and id.
        input.getOnItemClickListener().onItemClick(dropDown, null, position, position);
        idle();
        WordMeaningActivity meaning = follow(thesaurus, WordMeaningActivity.class);
        assertEquals("Indonesian to English", meaning.getSupportActionBar().getTitle());
        assertTrue(((TextView) meaning.findViewById(R.id.meaning)).getText().toString().contains("house"));
    }

    @Test
    public void searchMessagesForEmptyUnknownAndOtherLanguageWords() {
        // Blank input, an unknown word, and an Indonesian word searched in English mode each give
        // their own message, and none of them opens a screen.
        assertEquals("Please write a word to search", search("   "));
        assertEquals("No such word exists", search("qwxzvk"));
        assertEquals("Please check the word spelling or select appropriate language", search("rumah"));
        assertNull(shadowOf(thesaurus).getNextStartedActivity());
    }

    @Test
    public void favoritesAndRecentWordsListTheWordsOpenedAndOpenThem() {
        FavoritesActivity favorites = click(main, R.id.favorites_button, FavoritesActivity.class);
        // Both lists start empty and show their placeholder text.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.no_favorites_text).getVisibility());
        RecentWordsActivity recent = click(main, R.id.recent_words_button, RecentWordsActivity.class);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.no_recent_words_text).getVisibility());

        // The word opened here is the one the recent list must show later.
        search("house");
        WordMeaningActivity meaning = follow(thesaurus, WordMeaningActivity.class);
        meaning.findViewById(R.id.favorite_button).performClick();
        assertEquals("Favorite Added", toast());
        // Once the word is added, the favorite button shows the filled icon; removing it below
        // switches to the unfilled icon.
        assertEquals(R.drawable.ic_favorite, shadowOf(((android.widget.ImageButton) meaning.findViewById(R.id.favorite_button)).getDrawable()).getCreatedFromResId());

        favorites = click(main, R.id.favorites_button, FavoritesActivity.class);
        ListView list = favorites.findViewById(R.id.favorites_view);
        assertEquals(View.GONE, favorites.findViewById(R.id.no_favorites_text).getVisibility());
        assertEquals(List.of("house"), words(list));
        clickItem(list, 0);
        // Opening a favorite keeps the word's English to Indonesian direction.
        meaning = follow(favorites, WordMeaningActivity.class);
        assertEquals("English to Indonesian", meaning.getSupportActionBar().getTitle());
        meaning.findViewById(R.id.favorite_button).performClick();
        assertEquals("Favorite Removed", toast());
        assertEquals(R.drawable.ic_un_favorite, shadowOf(((android.widget.ImageButton) meaning.findViewById(R.id.favorite_button)).getDrawable()).getCreatedFromResId());

        recent = click(main, R.id.recent_words_button, RecentWordsActivity.class);
        list = recent.findViewById(R.id.recent_words_view);
        assertEquals(List.of("house"), words(list));
        clickItem(list, 0);
        assertEquals("house", follow(recent, WordMeaningActivity.class).<TextView>findViewById(R.id.word).getText().toString());
        // A long press asks for confirmation, and accepting clears the recent list. A newly opened
        // recent screen is also empty, so the clearing persists beyond the current adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.no_recent_words_text).getVisibility());
        recent = click(main, R.id.recent_words_button, RecentWordsActivity.class);
        assertEquals(0, ((ListView) recent.findViewById(R.id.recent_words_view)).getAdapter().getCount());
    }
}
