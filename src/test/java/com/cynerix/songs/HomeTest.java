/*
 * Drives the splash and home activities under Robolectric, advancing the main looper by hand.
 * splash checks that the next screen starts only once 3000 ms have passed, and that a pushed
 * message's extras go along only when its data holds a link. pick opens the navigation drawer,
 * runs one menu item and lets the drawer's close finish before it reads the dialog that item
 * showed. opened reads started intents from the shadow activity's queue, skipping the permission
 * request the home screen issues. The tests cover the privacy, rate, share, more and exit items,
 * and the back key.
 */
package com.cynerix.songs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RatingBar;
import androidx.core.view.GravityCompat;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The splash, the home screen's drawer, its dialogs and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric draws no frames: the host's part, so that the drawer's slide ends. */
    private static void frame(Activity a) {
        // A one-second step of the clock runs the drawer's timed work. Drawing the decor view into
        // a 1x1 bitmap stands in for the frame the host would draw, and the final idle runs
        // whatever is then due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** The next intent the app starts; the home screen's permission request is the system's. */
    private static Intent opened(Activity a) {
        Intent i;
        // This loops because a permission request may sit ahead of the app's own intent in the
        // queue. A null ends the loop, so an empty queue yields null.
        do i = shadowOf(a).getNextStartedActivity(); while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    private static Intent splash(Intent launch) {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At 2900 ms nothing may have started yet. The further 100 ms brings the clock to 3000 ms,
        // by which time the splash must have started its next screen and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(opened(s));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(s.isFinishing());
        return opened(s);
    }

    private static HomeActivity home() {
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return h;
    }

    private static Dialog pick(HomeActivity h, int item) {
        // Opening without animation (false) makes the drawer open at once, so the menu action
        // starts from the state a user's tap would find.
        h.binding.drawerLayout.openDrawer(GravityCompat.START, false);
        h.binding.navView.getMenu().performIdentifierAction(item, 0);
        frame(h);
        // Every item this helper runs is expected to close the drawer before its dialog or intent
        // is checked.
        assertFalse(h.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashOpensHome() {
        Intent next = splash(null);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        // a message's data that holds no link: home alike
        next = splash(new Intent().putExtra("title", "T").putExtra("data", "no link"));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
    }

    @Test
    public void splashWithLinkOpensHomeWithItsDialog() {
        // A link in data makes the splash hand title, body and data on to the home screen. The
        // home screen is then expected to show them as the dialog's title and message.
        Intent next = splash(new Intent().putExtra("title", "T").putExtra("body", "B").putExtra("data", "https://x.example/a"));
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("T", shadowOf(d).getTitle());
        assertEquals("B", shadowOf(d).getMessage());
        // The positive button is expected to open the data link with ACTION_VIEW.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = opened(h);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://x.example/a", view.getDataString());
    }

    @Test
    public void privacyYesStoresThePreference() {
        HomeActivity h = home();
        // Answering yes to the privacy dialog must close it and store true under the key privacy
        // in the default shared preferences.
        AlertDialog d = (AlertDialog) pick(h, R.id.nav_privacy);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(h).getBoolean("privacy", false));
    }

    @Test
    public void rateMailsAtThreeAndOpensTheStoreAtFour() {
        HomeActivity h = home();
        ((RatingBar) pick(h, R.id.nav_rate).findViewById(R.id.ratingBar)).setRating(3);
        Intent mail = opened(h);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // A rating of 3 leads to a mail intent, with the developer's address as its first
        // recipient.
        assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ((RatingBar) pick(h, R.id.nav_rate).findViewById(R.id.ratingBar)).setRating(4);
        // A rating of 4 opens the app's store page through the market scheme instead of mail.
        assertEquals("market://details?id=com.cynerix.songs", opened(h).getDataString());
        // a device without the mail app: nothing opens, and the home screen stays
        shadowOf(h.getApplication()).checkActivities(true);
        ((RatingBar) pick(h, R.id.nav_rate).findViewById(R.id.ratingBar)).setRating(2);
        // With checkActivities on, Robolectric refuses intents that no activity resolves. So
        // rating 2 opens nothing, and the activity must handle that and keep running.
        assertNull(opened(h));
        assertFalse(h.isFinishing());
    }

    @Test
    public void shareAndMoreOpenTheirLinks() {
        HomeActivity h = home();
        pick(h, R.id.nav_share);
        // Share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT, and its
        // text carries the store link.
        Intent send = opened(h).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cynerix.songs", send.getStringExtra(Intent.EXTRA_TEXT));
        pick(h, R.id.nav_more);
        assertTrue(opened(h).getDataString().startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void exitFinishesAndCancelStays() {
        HomeActivity h = home();
        Dialog d = pick(h, R.id.nav_exit);
        // Cancel only dismisses the exit dialog; a second pick then shows the dialog anew, and
        // only its exit button finishes the activity.
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(h.isFinishing());
        d = pick(h, R.id.nav_exit);
        d.findViewById(R.id.btn_exit).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenAsksToExit() {
        HomeActivity h = home();
        h.binding.drawerLayout.openDrawer(GravityCompat.START, false);
        // While the drawer is open, back only closes it and shows no dialog. A second back, with
        // the drawer closed, shows the exit dialog without finishing.
        h.onBackPressed();
        frame(h);
        assertFalse(h.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        h.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit));
        assertFalse(h.isFinishing());
    }
}
