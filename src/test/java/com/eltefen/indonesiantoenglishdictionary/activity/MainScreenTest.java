/*
 * Covers the main screen's menu, back handling with the feedback prompt, and the spell check and
 * pronunciation screens. Menu items are triggered through the private popupMenu field. menu
 * returns the next started intent without consuming it, so a test that opens several links must
 * consume each one before tapping the next item. Analytics are checked through log entries under
 * the tracker's tag.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.click;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.follow;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.idle;
import static com.eltefen.indonesiantoenglishdictionary.activity.AppRunner.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import app.prefs.SpanishToEnglishPrefs;
import dictionary.app.core.analytics.AnalyticsTracker;
import dictionary.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Opens the toolbar's menu and taps the item. */
    private static Intent menu(MainActivity main, int item) {
        main.findViewById(R.id.menu_button).performClick();
        // The popup is read after clicking the menu button, which shows it.
        PopupMenu popup = ReflectionHelpers.getField(main, "popupMenu");
        popup.getMenu().performIdentifierAction(item, 0);
        idle();
        // peek leaves the intent queued, so follow or getNextStartedActivity can still take it.
        return shadowOf(main).peekNextStartedActivity();
    }

    @Test
    public void menuOpensItsScreensAndLinks() {
        MainActivity main = AppRunner.startMain();
        menu(main, R.id.about_us);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        assertEquals("About Us", about.getSupportActionBar().getTitle());
        // The about screen hides its ad view, and the menu tap is logged as an analytics event.
        assertEquals(View.GONE, about.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag(AnalyticsTracker.TAG).stream()
                .anyMatch(log -> log.msg.equals("event About_Us: Menu_Tapped")));

        menu(main, R.id.settings);
        assertEquals("Settings", follow(main, SettingsActivity.class).getSupportActionBar().getTitle());

        String store = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        // The more-apps link goes to the store's developer page; it is consumed next so that the
        // rate link is the one read after it.
        assertTrue(menu(main, R.id.more_apps).getDataString().startsWith("https://play.google.com/store/apps/developer"));
        shadowOf(main).getNextStartedActivity();
        // The feedback flag is clear before rating and is set by the rate item.
        assertFalse(new SpanishToEnglishPrefs(main).isUserFeedback());
        assertEquals(store, menu(main, R.id.rate_us).getDataString());
        assertTrue(new SpanishToEnglishPrefs(main).isUserFeedback());
        shadowOf(main).getNextStartedActivity();
        // Share wraps its intent in a chooser, and the inner text ends with the app's store link.
        Intent chooser = menu(main, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
    }

    @Test
    public void backReturnsToTheFirstPageThenAsksForFeedbackUntilGiven() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                AppRunner.launch(new Intent())).setup();
        MainActivity main = controller.get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Tapping the learn tab moves the pager to page 1, and the first back press only returns
        // it to page 0.
        main.findViewById(R.id.tab_learn).performClick();
        assertEquals(1, home.viewPager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, home.viewPager.getCurrentItem());

        // Back on page 0 shows the feedback dialog while no feedback has been given. Accepting it
        // opens a view intent and records feedback, after which back finishes the activity without
        // asking.
        main.onBackPressed();
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(new SpanishToEnglishPrefs(main).isUserFeedback());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Clearing the flag brings the dialog back, and declining it also finishes the screen.
        new SpanishToEnglishPrefs(main).setUserFeedback(false);
        MainActivity again = AppRunner.startMain();
        again.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void spellCheckTellsRightFromWrongSpelling() throws InterruptedException {
        MainActivity main = AppRunner.startMain();
        SpellCheckActivity spellCheck = click(main, R.id.tab_spell_check, SpellCheckActivity.class);
        AutoCompleteTextView input = spellCheck.findViewById(R.id.spell_check_edit_text);
        TextView result = spellCheck.findViewById(R.id.spell_check_response_text);
        input.setText("House");
        // The button and the editor's search action run the same check.
        spellCheck.findViewById(R.id.spell_check_button).performClick();
        assertEquals(spellCheck.getString(R.string.spelling_correct), result.getText().toString());
        input.setText("hosue");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(spellCheck.getString(R.string.spelling_incorrect), result.getText().toString());
        input.setText(" ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please write something in order to spell check", toast());

        // The suggestions load on a background thread.
        for (int i = 0; i < 500 && input.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(input.getAdapter().getCount() > 20000);
    }

    @Test
    public void pronunciationSpeaksTheTypedText() {
        MainActivity main = AppRunner.startMain();
        main.findViewById(R.id.tab_pronunciation).performClick();
        PronunciationActivity pronunciation = follow(main, PronunciationActivity.class);
        TextView input = pronunciation.findViewById(R.id.word_to_speak_edit_text);
        input.setText("good morning");
        pronunciation.findViewById(R.id.pronounce_button).performClick();
        TextToSpeech speech = ReflectionHelpers.getField(pronunciation, "textToSpeech");
        ShadowTextToSpeech shadow = shadowOf(speech);
        // The shadow records the last text passed to the engine, so the typed text is checked
        // exactly.
        assertEquals("good morning", shadow.getLastSpokenText());
        // Whitespace-only input toasts instead of speaking.
        input.setText("  ");
        pronunciation.findViewById(R.id.pronounce_button).performClick();
        assertEquals("Please enter a word to pronounce", toast());
    }

    @Test
    public void leavingPronunciationAndSpellCheckDoesNotCrash() {
        for (Class<? extends Activity> screen : java.util.List.of(PronunciationActivity.class, SpellCheckActivity.class)) {
            // Each screen must get through pause, stop and destroy after a plain setup.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
        // Nothing in the window holds focus when the screen pauses.
        ActivityController<PronunciationActivity> unfocused = Robolectric.buildActivity(PronunciationActivity.class).setup();
        ViewGroup window = (ViewGroup) unfocused.get().getWindow().getDecorView();
        // Blocking descendant focus and then clearing it leaves no focused view, so pause runs
        // with nothing focused.
        window.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        window.clearFocus();
        assertNull(window.findFocus());
        unfocused.pause().stop().destroy();
    }
}
