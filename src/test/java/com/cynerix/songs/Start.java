/*
 * Runs the app from its launcher intent and follows each screen it opens until one opens no
 * further screen, then prints that last screen. Each hop builds the target activity with the
 * intent it was sent, idles the main looper, and takes the next started intent that names a
 * component. The loop ends when a screen starts none. The printout walks the window's views depth
 * first: shown TextViews print their text, and a navigation drawer prints its menu titles instead
 * of its child views.
 */
package com.cynerix.songs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start here, where Robolectric is its host (see README): launches the manifest's
 * launcher activity as a launcher does, lets the splash pass, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Three seconds of main-looper time let any delayed start happen before the next
            // intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // the next screen the app opens; other intents (a permission request) are the system's
            do {
                // Intents without a component are skipped, so only the app's own screens are
                // followed.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // This is checked before ViewGroup because a NavigationView is also a ViewGroup, and its
        // children would otherwise be walked.
        if (view instanceof NavigationView) {
            for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                System.out.println("  drawer item: " + item.getTitle());
            }
        } else if (view instanceof TextView && view.isShown()) {
            // Hidden TextViews print nothing.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
