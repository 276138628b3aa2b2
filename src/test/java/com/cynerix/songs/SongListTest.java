/*
 * Tests MiliNaghmayListActivity and MainActivity against a local SongServer. It covers the song
 * list fetched over the network with ad rows mixed in, the offline list of saved songs, and the
 * error layout and its retries. It also covers downloads that finish, are cancelled, break half
 * way, or first ask about a premium song. Network answers arrive on another thread, so waitFor
 * polls while idling the main looper, and finishBackground waits for queued AsyncTasks before
 * delivering their results. Rows are read from the RecyclerView's children by their text, which
 * works only because the tall screen lays out every row. Before each test, the static ad counters
 * are reset.
 */
package com.cynerix.songs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cynerix.songs.activities.MiliNaghmayListActivity;
import com.cynerix.songs.models.Anthom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The song lists, downloading and MainActivity's list. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SongListTest {
    /**
     * Ten rows as shown: the eight songs in server order, with an ad's title in the second and
     * eighth places.
     */
    static final List<String> WITH_ADS = List.of("Watan Ki Mitti", "Sample Ad 1", "Sabz Hilali Parcham",
            "Jeevay Jeevay Watan", "Chand Meri Zameen", "Dil Dil Watan", "Hum Zinda Qaum", "Sample Ad 2",
            "Roshan Sitara", "Mera Pyara Watan");
    final Context app = RuntimeEnvironment.getApplication();

    /** Only the first list load of the process asks for ads (a static count): make each test's load the first. */
    @Before
    public void firstLoad() throws Exception {
        // Each list class has its own static NUMBER_OF_ADS; setting both to 0 before every test
        // makes a test's first load of either one behave as the first of the process.
        for (Class<?> c : List.of(MiliNaghmayListActivity.class, MainActivity.class)) {
            java.lang.reflect.Field f = c.getDeclaredField("NUMBER_OF_ADS");
            // setAccessible lets the write through whatever the field's access is; null is the
            // target because the field is static.
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    @Test
    public void listShowsServerSongsWithAdsBetweenAndPlaysOnline() throws Exception {
        // The server sets songs.server when it starts and clears it on close, so an activity built
        // inside the block loads from it.
        try (SongServer server = new SongServer()) {
            Activity a = Robolectric.buildActivity(MiliNaghmayListActivity.class).setup().get();
            // The list comes back on OkHttp's thread; ten rows means all eight songs and both ads
            // are bound.
            waitFor(() -> rows(a).size() == 10);
            assertEquals(WITH_ADS, rows(a));
            assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
            row(a, "Sabz Hilali Parcham").findViewById(R.id.btn_play_online).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(StreamActivity.class.getName(), i.getComponent().getClassName());
            // SongServer rewrote the JSON's links to its own port, so the second song's URL starts
            // with server.base.
            assertEquals(server.base + "audio/song2.mp3", i.getStringExtra("anthem_url"));
        }
    }

    /** Offline: the saved songs, a saved file plays; with none the error layout, whose tap online loads the list. */
    @Test
    public void offlineShowsSavedSongsOrErrorLayoutThatRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be put back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        try (SongServer server = new SongServer()) {
            // With no active network and no saved song yet, the error layout shows at once.
            shadowOf(cm).setActiveNetworkInfo(null);
            Activity a = Robolectric.buildActivity(MiliNaghmayListActivity.class).setup().get();
            View error = a.findViewById(R.id.error_layout);
            assertEquals(View.VISIBLE, error.getVisibility());
            // The network is restored before the tap, so the retry goes online.
            shadowOf(cm).setActiveNetworkInfo(network);
            error.performClick();
            View progress = a.findViewById(R.id.progress_layout);
            Thread.sleep(1000); // the answer is in by now, and is shown by the main thread only
            // Progress must still be visible here, showing that the layout change waits for the
            // main looper.
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor(() -> rows(a).size() == 10);
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(View.GONE, progress.getVisibility());
        }

        // A saved song is a database row plus its file in the naghmay folder, named after the
        // song.
        Anthom saved = new Anthom();
        saved.setAnthomName("Dil Dil Watan");
        new DBHelper(app).insertAnthem(saved);
        File file = new File(app.getFilesDir(), "naghmay/Dil Dil Watan.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Offline again, with the server already closed, so only the saved song can be listed.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity b = Robolectric.buildActivity(MiliNaghmayListActivity.class).setup().get();
        waitFor(() -> rows(b).size() == 1);
        assertEquals(List.of("Dil Dil Watan"), rows(b));
        TextView play = row(b, "Dil Dil Watan").findViewById(R.id.btn_play_online);
        // A saved song's button reads Play.
        assertEquals("Play", play.getText().toString());
        play.performClick();
        // A saved song opens the player with its absolute path in the uri extra.
        assertEquals(file.getAbsolutePath(), shadowOf(b).getNextStartedActivity().getStringExtra("uri"));
    }

    /** Online, a server that can't be reached: the error layout comes up in place of the progress. */
    @Test
    public void unreachableServerShowsErrorLayout() throws Exception {
        // No SongServer here: the setting points at port 1 on this machine, and the finally block
        // clears it so later tests start without it.
        System.setProperty("songs.server", "http://127.0.0.1:1/");
        try {
            Activity a = Robolectric.buildActivity(MiliNaghmayListActivity.class).setup().get();
            View error = a.findViewById(R.id.error_layout);
            // waitFor gives up silently after 10 s, so the assertion after it is what fails if the
            // layout never shows.
            waitFor(error::isShown);
            assertTrue(error.isShown());
            assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
        } finally {
            System.clearProperty("songs.server");
        }
    }

    /** A server's error answer shows the error layout; a pull to refresh that loads then hides it, on both lists. */
    @Test
    public void errorAnswerShowsErrorLayoutUntilARefreshLoads() throws Exception {
        // Each activity gets its own server, so one pass's down flag cannot leak into the next.
        for (Class<? extends Activity> c : List.of(MiliNaghmayListActivity.class, MainActivity.class)) {
            try (SongServer server = new SongServer()) {
                // Every request now gets a 404, which the list must treat as an error answer.
                server.down = true;
                Activity a = Robolectric.buildActivity(c).setup().get();
                View error = a.findViewById(R.id.error_layout);
                waitFor(error::isShown);
                assertTrue(error.isShown());
                server.down = false;
                // The refresh listener is a private field of SwipeRefreshLayout; calling its
                // onRefresh does what a completed pull would, without simulating the gesture.
                java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_layout))).onRefresh();
                waitFor(() -> rows(a).size() == 10);
                assertEquals(WITH_ADS, rows(a));
                assertEquals(View.GONE, error.getVisibility());
            }
        }
    }

    @Test
    public void downloadSavesFileAndRowThenRowPlays() throws Exception {
        try (SongServer server = new SongServer()) {
            // listed returns only once all ten rows are bound, so the rows tapped below exist.
            Activity a = listed();
            row(a, "Watan Ki Mitti").findViewById(R.id.btn_download).performClick();
            // The download shows this progress dialog while its AsyncTask runs.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(progress.isShowing());
            finishBackground();
            // The button's text turns to Play once the file and the row are saved.
            waitFor(() -> "Play".equals(playText(a, "Watan Ki Mitti")));
            assertFalse(progress.isShowing());
            assertEquals(View.GONE, row(a, "Watan Ki Mitti").findViewById(R.id.btn_download).getVisibility());
            // The saved file must equal the stub byte for byte; the path is relative to the
            // working directory, as in SongServer.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/songserver/audio/song1.mp3")),
                    Files.readAllBytes(song("Watan Ki Mitti").toPath()));
            assertEquals(List.of("Watan Ki Mitti"), savedNames());
            // another download, cancelled before its file was made, leaves the saved song alone
            server.down = true;
            row(a, "Sabz Hilali Parcham").findViewById(R.id.btn_download).performClick();
            // Cancel is tapped on the new dialog; with every file returning 404, that task has no
            // song to write.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_btn).performClick();
            finishBackground();
            // The earlier download must survive another one's cancel.
            assertTrue(song("Watan Ki Mitti").exists());
        }
    }

    /** With the list's adapter, then with the Java one. */
    @Test
    public void cancelledDownloadLeavesNoFileNorRow() throws Exception {
        try (SongServer server = new SongServer()) {
            Activity a = listed();
            // The second pass swaps in the Java adapter, so the same checks cover both adapters.
            for (boolean java : new boolean[] {false, true}) {
                if (java) javaAdapter(a);
                row(a, "Watan Ki Mitti").findViewById(R.id.btn_download).performClick();
                AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
                // cancel while the file is being written
                for (int i = 0; i < 100 && !song("Watan Ki Mitti").exists(); i++) Thread.sleep(20);
                // The wait above is at most 100 rounds of 20 ms, 2 s in all; the cancel happens
                // even if the file never appears.
                progress.findViewById(R.id.cancel_btn).performClick();
                finishBackground();
                assertFalse(progress.isShowing());
                assertFalse(song("Watan Ki Mitti").exists());
                // getAnthemsList gives null, not an empty list, when no row is saved.
                assertNull(new DBHelper(app).getAnthemsList());
            }
        }
    }

    /** A download whose connection drops half way tells so, and leaves no file nor saved row: both adapters. */
    @Test
    public void brokenDownloadLeavesNoFileNorRow() throws Exception {
        try (SongServer server = new SongServer()) {
            Activity a = listed();
            // From now on, each song download sends half the file and then drops the connection.
            server.cut = true;
            for (boolean java : new boolean[] {false, true}) {
                if (java) javaAdapter(a);
                row(a, "Watan Ki Mitti").findViewById(R.id.btn_download).performClick();
                finishBackground();
                // The dropped connection must reach the user as this toast.
                assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
                assertFalse(song("Watan Ki Mitti").exists());
                assertNull(new DBHelper(app).getAnthemsList());
            }
        }
    }

    /** Puts the Java adapter, over the same songs, in place of the list's adapter. */
    static void javaAdapter(Activity a) throws InterruptedException {
        // A new adapter over a copy of the activity's list replaces the current one; the wait ends
        // at 8 rows, the song count with no ad rows.
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.setAdapter(new com.cynerix.songs.Adapter.AnthemAdapterWithFBAds(a,
                new ArrayList<Object>(((MiliNaghmayListActivity) a).getAnthomsModelList())));
        waitFor(() -> rows(a).size() == 8);
    }

    @Test
    public void premiumSongAsksBeforeDownloading() throws Exception {
        try (SongServer server = new SongServer()) {
            Activity a = listed();
            row(a, "Jeevay Jeevay Watan").findViewById(R.id.btn_download).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // The premium dialog comes up before any download starts.
            assertEquals("Premium Anthem", shadowOf(ask).getTitle().toString());
            // Running the pending tasks before answering shows that nothing was downloaded yet.
            finishBackground();
            assertFalse(song("Jeevay Jeevay Watan").exists());
            // Accepting starts the download, which the next finishBackground completes.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            finishBackground();
            assertTrue(song("Jeevay Jeevay Watan").exists());
            assertEquals(List.of("Jeevay Jeevay Watan"), savedNames());
        }
    }

    /** MainActivity lists the songs with ads, and again (without them) when opened a second time. */
    @Test
    public void mainActivityListsSongsEachTimeItOpens() throws Exception {
        try (SongServer server = new SongServer()) {
            Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> rows(first).size() == 10);
            assertEquals(WITH_ADS, rows(first));
            // The second open finds the static counter already set by the first open, so only the
            // eight songs appear.
            Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> rows(second).size() == 8);
            assertEquals(WITH_ADS.stream().filter(n -> !n.startsWith("Sample")).toList(), rows(second));
        }
    }

    /**
     * Opens the online list and returns once all ten rows are bound.
     */
    Activity listed() throws Exception {
        Activity a = Robolectric.buildActivity(MiliNaghmayListActivity.class).setup().get();
        waitFor(() -> rows(a).size() == 10);
        return a;
    }

    /**
     * The path downloads are saved to: the naghmay folder in the app's files dir, with the song
     * name plus .mp3.
     */
    File song(String name) {
        return new File(app.getFilesDir(), "naghmay/" + name + ".mp3");
    }

    /**
     * Call this only after a save: with no rows, getAnthemsList gives null and the loop would
     * throw.
     */
    List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (Object o : new DBHelper(app).getAnthemsList()) names.add(((Anthom) o).getAnthomName());
        return names;
    }

    /** Waits for the AsyncTasks started so far (run one at a time), then delivers their results. */
    static void finishBackground() throws Exception {
        // A no-op task on the serial executor runs only after every task queued before it, so its
        // completion marks theirs; get throws TimeoutException after 10 s.
        FutureTask<Void> barrier = new FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        barrier.get(10, TimeUnit.SECONDS);
        // The tasks' results were posted to the main looper; idling 100 ms runs them and anything
        // they post shortly after.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the condition holds (OkHttp's thread answers in between), at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms sleep plus 50 ms of looper time; it gives up without failing
        // and leaves the failure to the caller's assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The rows' texts as shown: a song's name or an ad's title. */
    static List<String> rows(Activity a) {
        // Only laid-out children are read, which is why the class runs on a 3000dp-tall screen.
        ViewGroup list = a.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.anthom_name);
            // Ad rows have no song-name view, so their title is read instead; a row with neither
            // shows as an empty string.
            if (name == null) name = list.getChildAt(i).findViewById(R.id.native_ad_title);
            texts.add(name == null ? "" : name.getText().toString());
        }
        return texts;
    }

    static View row(Activity a, String name) {
        ViewGroup list = a.findViewById(R.id.recycler_view);
        // An unknown name gives index -1, for which getChildAt returns null, so the caller's
        // findViewById then throws.
        return list.getChildAt(rows(a).indexOf(name));
    }

    static String playText(Activity a, String name) {
        // The play button's label, which is Play for a saved song.
        return ((TextView) row(a, name).findViewById(R.id.btn_play_online)).getText().toString();
    }
}
