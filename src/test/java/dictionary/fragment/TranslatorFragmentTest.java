/*
 * Runs the translator screen against a local TranslationServer started once on a free port, whose
 * address reaches Translator through a system property. translate types text, clicks translate and
 * polls the result view until the background result lands. The tests cover both directions and how
 * each persists across launches, blank input and a missing network, closing the screen
 * mid-translation, and a failing service URL.
 */
package dictionary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.eltefen.indonesiantoenglishdictionary.activity.AppRunner;
import com.eltefen.indonesiantoenglishdictionary.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import dictionary.app.core.data.Translator;
import stubs.translation.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class TranslatorFragmentTest {
    private static int port;

    @BeforeClass
    public static void startTranslationStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the bound address.
        port = new TranslationServer(TranslationServer.DEFAULT_DATABASE).start(0).getAddress().getPort();
        System.setProperty(Translator.URL_PROPERTY, "http://localhost:" + port + "/translate");
    }

    private static String translate(MainActivity main, String text) throws InterruptedException {
        TextView result = main.findViewById(R.id.translated_text);
        // Clearing the result first makes the poll wait for this translation rather than see the
        // previous one.
        result.setText("");
        ((TextView) main.findViewById(R.id.key_word_text)).setText(text);
        main.findViewById(R.id.translate_button).performClick();
        // The translation runs on a background thread and answers on the main thread.
        for (int i = 0; i < 500 && result.getText().length() == 0; i++) {
            Thread.sleep(10);
            AppRunner.idle();
        }
        return result.getText().toString();
    }

    private static String label(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void translatesBothWaysAndRemembersTheDirection() throws Exception {
        MainActivity main = AppRunner.startMain();
        assertEquals("English", label(main, R.id.english_label));
        // The expected strings are what the local server answers for these inputs; xyzzy comes
        // back as typed.
        assertEquals("balai", translate(main, "house"));
        assertEquals("kucing besar!", translate(main, "cat big!"));

        // Switching the direction swaps both labels.
        main.findViewById(R.id.ic_switch_language).performClick();
        assertEquals("Indonesian", label(main, R.id.english_label));
        assertEquals("English", label(main, R.id.indonesian_label));
        assertEquals("home big xyzzy", translate(main, "rumah besar xyzzy"));

        // A new launch keeps the last direction, and switching again is likewise kept for the next
        // launch.
        MainActivity restarted = AppRunner.startMain();
        assertEquals("Indonesian", label(restarted, R.id.english_label));
        restarted.findViewById(R.id.ic_switch_language).performClick();
        assertEquals("English", label(AppRunner.startMain(), R.id.english_label));
    }

    @Test
    public void blankInputAndNoNetworkShowTheirMessages() throws Exception {
        MainActivity main = AppRunner.startMain();
        ((TextView) main.findViewById(R.id.key_word_text)).setText("  ");
        main.findViewById(R.id.translate_button).performClick();
        assertEquals("Enter some word", AppRunner.toast());
        // Blank input toasts and clears the field.
        assertEquals("", label(main, R.id.key_word_text));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app toasts instead of translating and leaves the result
        // empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((TextView) main.findViewById(R.id.key_word_text)).setText("house");
        main.findViewById(R.id.translate_button).performClick();
        for (int i = 0; i < 500 && !"Check Internet Connection".equals(AppRunner.toast()); i++) {
            Thread.sleep(10);
            AppRunner.idle();
        }
        assertEquals("Check Internet Connection", AppRunner.toast());
        assertEquals("", label(main, R.id.translated_text));
    }

    @Test
    public void closingTheScreenWhileTranslatingDropsTheResult() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                AppRunner.launch(new Intent())).setup();
        PausedExecutorService translations = new PausedExecutorService();
        // AsyncTask work is held in a paused executor so it runs only after the activity is
        // destroyed; the test passes if that late result causes no crash.
        ShadowPausedAsyncTask.overrideExecutor(translations);
        ((TextView) screen.get().findViewById(R.id.key_word_text)).setText("house");
        screen.get().findViewById(R.id.translate_button).performClick();
        screen.pause().stop().destroy();
        translations.runAll();
        AppRunner.idle();
    }

    @Test
    public void translatorThrowsWhenTheServiceFails() {
        // Points the translator at a path the server does not serve, so translate must throw
        // IOException; the finally block restores the URL for the other tests in the class.
        System.setProperty(Translator.URL_PROPERTY, "http://localhost:" + port + "/missing");
        try {
            assertThrows(IOException.class, () -> new Translator().translate(false, "house"));
        } finally {
            System.setProperty(Translator.URL_PROPERTY, "http://localhost:" + port + "/translate");
        }
    }
}
