/*
 * Runs the app end to end under Robolectric with native graphics. A TranslationServer is started
 * on a free port and Translator is pointed at it. SplashActivity is launched with a launcher
 * intent, and the activity it starts is followed into MainActivity. The visible text of the main
 * screen is then printed and a 1080 by 1920 screenshot is saved.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import dictionary.app.core.data.Translator;
import stubs.translation.TranslationServer;

/**
 * Starts the app as a person would, in its host: the README's start command runs this alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // start(0) asks for any free port, and the bound port is read back from the server's
        // address.
        int port = new TranslationServer(TranslationServer.DEFAULT_DATABASE).start(0).getAddress().getPort();
        // Set before any activity starts. Translator reads the property on every call, so every
        // translation reaches this server.
        System.setProperty(Translator.URL_PROPERTY, "http://localhost:" + port + "/translate");
        System.out.println("Translation stand-in on port " + port);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Advances the looper five seconds so posted or timed work in the splash can run. If no
        // activity has been started by then, next is null and getComponent throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity started " + next.getComponent().getShortClassName());
        // MainActivity is built with the intent the splash started, so it sees the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        System.out.println("Main screen text:");
        printText(root);
        // The decor view is measured and laid out at exactly 1080 by 1920 so it fills a bitmap of
        // that size when drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void printText(View view) {
        // Hidden and gone views are skipped along with all their children. Only non-empty TextView
        // texts print, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
