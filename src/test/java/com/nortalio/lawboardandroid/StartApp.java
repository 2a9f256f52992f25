/*
 * Launches whatever activity the manifest names as launcher while the test server runs. It prints
 * that activity's class, the server port, and the text of every visible TextView on screen. It
 * asserts nothing and only shows the screen on the console.
 */
package com.nortalio.lawboardandroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: with the stand-in server running, launches the manifest's launcher activity
 * under Robolectric and prints what its screen shows. Run with mvn -q test -Dtest=StartApp.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by the name the package manager resolved, so the run follows the
        // manifest rather than a fixed class.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Activity activity = start(launcher.asSubclass(Activity.class), launch);
        System.out.println("Screen: " + launcher.getSimpleName() + " (server on port " + server.getPort() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning on a hidden view also skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextView subclasses, so their text is printed too.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
