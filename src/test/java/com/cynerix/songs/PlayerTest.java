/*
 * Drives the app's two player screens under Robolectric with shadow media players: StreamActivity
 * plays a URL that is prepared in the background, and Playing_Activity plays a saved file. Each
 * source is registered with ShadowMediaPlayer before its activity is built. The tests tap the play
 * view and check isPlaying, then fake a failed preparation, call-state changes, an audio-focus
 * loss and an activity teardown, and follow the share intent through the app's FileProvider.
 * Idling the main looper between steps lets posted work, such as the interstitial, run before the
 * next assertion.
 */
package com.cynerix.songs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Streaming and playing a downloaded song. The host decodes nothing: each source gets a 61 s length. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The application context, used for the files dir, system services and the package manager.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /** As on a device, a player called in a state that doesn't allow the call throws. */
    @Before
    public void strictPlayers() {
        // The create listener runs for every player made after it is set, so a call that the
        // player's current state forbids fails the test at that call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
    }

    /**
     * Builds StreamActivity with the song name and URL extras and runs it through setup (create,
     * start, resume); callers keep the controller so they can drive pause, stop and destroy
     * themselves.
     */
    static ActivityController<StreamActivity> stream(String url) {
        return Robolectric.buildActivity(StreamActivity.class, new Intent(RuntimeEnvironment.getApplication(), StreamActivity.class)
                .putExtra("anthem_name", "Watan Ki Mitti").putExtra("anthem_url", url)).setup();
    }

    @Test
    public void streamPlaysPausesAndEveryThirdTapShowsInterstitial() throws Exception {
        String url = "http://127.0.0.1:8765/audio/song1.mp3";
        // 61000 ms with no preparation delay, which the duration view shows as 1 : 1, one minute
        // and one second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(61000, 0));
        // Ads are set up and the looper idled before the activity exists, so that setup has run by
        // the time the play taps count.
        AdsHandling.getInstance().initAds(app);
        shadowOf(getMainLooper()).idle();
        StreamActivity a = stream(url).get();
        // The stream is prepared in an AsyncTask; finishBackground waits for it and delivers its
        // result, after which playback has started.
        SongListTest.finishBackground();
        assertTrue(a.getMediaPlayer().isPlaying());
        assertEquals("1 : 1 ", text(a.findViewById(R.id.tvduration)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1.5 s into 61 s, 59.5 s remain; the expected 0 : 59 is that remainder truncated to whole
        // seconds.
        assertEquals("0 : 59 ", text(a.findViewById(R.id.tvcurrenttime)));
        View play = a.findViewById(R.id.play);
        play.performClick();
        assertFalse(a.getMediaPlayer().isPlaying());
        play.performClick();
        assertTrue(a.getMediaPlayer().isPlaying());
        play.performClick(); // the third, to pause: the interstitial shows, and playback stays paused after it
        assertEquals(2, a.getCounter());
        // Idling runs what the interstitial posted; the player must still be paused afterwards.
        shadowOf(getMainLooper()).idle();
        assertFalse(a.getMediaPlayer().isPlaying());
        play.performClick();
        assertTrue(a.getMediaPlayer().isPlaying());
    }

    /** A stream that can't be prepared is told and closes; a call while buffering, or leaving then, starts nothing. */
    @Test
    public void streamFailedOrLeftWhileBufferingStartsNothing() throws Exception {
        String gone = "http://127.0.0.1:8765/audio/gone.mp3";
        // Preparing this source throws IOException, which is the path a stream that can't be
        // loaded takes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("404"));
        StreamActivity failed = stream(gone).get();
        SongListTest.finishBackground();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        assertFalse(failed.getMediaPlayer().isPlaying());

        String url = "http://127.0.0.1:8765/audio/song1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(61000, 0));
        ArrayList<Runnable> preparing = new ArrayList<>();
        // From here on, AsyncTasks are queued in this list instead of run, so the stream's
        // preparation is held back until after the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(preparing::add);
        ActivityController<StreamActivity> left = stream(url);
        MediaPlayer player = left.get().getMediaPlayer();
        TelephonyManager phone = left.get().getSystemService(TelephonyManager.class);
        // A ringing call during buffering; under the strict players, a start or pause on the
        // unprepared player would throw here.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        left.pause().stop().destroy();
        preparing.forEach(Runnable::run); // the stream is ready once the screen is gone
        shadowOf(getMainLooper()).idle();
        // END is the state after release, so teardown released the player and the late preparation
        // did not bring it back.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A call after teardown: a listener left registered that still used the released player
        // would throw under the strict players.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void localSongPlaysPausesOnFocusLossAndSharesTheFile() throws Exception {
        // The saved file sits in the naghmay folder under the song's name; the action bar title is
        // that name without .mp3.
        File file = new File(app.getFilesDir(), "naghmay/Watan Ki Mitti.mp3");
        file.getParentFile().mkdirs();
        // Three bytes are enough because the host decodes nothing; the same length is checked
        // again through the provider.
        byte[] song = {1, 2, 3};
        Files.write(file.toPath(), song);
        // Registered under the absolute path, the same string that is passed as the uri extra.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        AdsHandling.getInstance().initAds(app);
        shadowOf(getMainLooper()).idle();
        ActivityController<Playing_Activity> controller = Robolectric.buildActivity(Playing_Activity.class,
                new Intent(app, Playing_Activity.class).putExtra("uri", file.getAbsolutePath())).setup();
        Playing_Activity a = controller.get();
        assertEquals("Watan Ki Mitti", a.getSupportActionBar().getTitle());
        assertTrue(a.getMediaPlayer().isPlaying());
        assertEquals("1 : 1 ", text(a.findViewById(R.id.tvduration)));
        a.findViewById(R.id.play).performClick();
        assertFalse(a.getMediaPlayer().isPlaying());
        a.findViewById(R.id.play).performClick();
        assertTrue(a.getMediaPlayer().isPlaying());
        a.findViewById(R.id.play).performClick(); // the third, to pause, shows the interstitial
        shadowOf(getMainLooper()).idle();
        assertFalse(a.getMediaPlayer().isPlaying());
        a.findViewById(R.id.play).performClick();
        assertTrue(a.getMediaPlayer().isPlaying());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Sends a permanent focus loss straight to the listener from the activity's last focus
        // request; the player must pause.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(a.getMediaPlayer().isPlaying());

        ArrayList<View> share = new ArrayList<>();
        // The share control is found by its visible text, so if that label changes, share.get(0)
        // finds nothing.
        a.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The read-grant bit must be set, or the receiving app could not open the Uri.
        assertNotEquals(0, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // what the receiving app finds behind the Uri, the provider made as the manifest declares it
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".provider", PackageManager.GET_META_DATA));
        // Queries the shared Uri as a receiving app would; the provider answers with the file's
        // display name and size.
        try (Cursor c = app.getContentResolver().query(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Watan Ki Mitti.mp3", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 3, the byte count written above.
            assertEquals(song.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        // Taken before teardown so that its shadow can be checked afterwards.
        MediaPlayer player = a.getMediaPlayer();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The activity is itself the focus listener, and it gives focus up when it is destroyed.
        assertSame(a, shadowOf(audio).getLastAbandonedAudioFocusListener());
        // A call after teardown must not reach the released player, which would throw under the
        // strict players.
        shadowOf(a.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    /**
     * The view's text as a plain String, for comparing with literal expected values.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }
}
