/*
 * Exercises the photo-frame screens end to end under Robolectric. PhotoFrameActivity lists saved
 * creations and hands a gallery or camera picture through the cropper to PhotoEditorActivity. That
 * editor loads frames from the song server or, when offline, from assets, and saves the framed
 * photo into the creations folder. The helpers build PNGs in the cache dir and answer the gallery
 * chooser and the cropper with results. They also wait for background work by polling while idling
 * the main looper. Local HttpServer and HttpsServer instances stand in for the servers, reached
 * through the songs.server system property.
 */
package com.cynerix.songs;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cynerix.songs.activities.PhotoEditorActivity;
import com.cynerix.songs.activities.PhotoFrameActivity;
import com.cynerix.songs.activities.PhotoViewerActivity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The photo frames: my creations, gallery and camera through the cropper, the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.FdImageDecoder.class)
public class PhotoTest {
    /** Host: Robolectric's legacy graphics lack API 35's file descriptor decoder, which ImageView.setImageURI uses. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            // The descriptor is read as a plain stream through an 8 KiB buffer, so decoding goes
            // through the input-stream path the shadow does support.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved creations live in this folder under the app's external pictures dir. Tests create it
     * before writing into it, since mkdirs must return true.
     */
    private final File creations = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "happy_independence_day");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits at most 10 s for the app's work on other threads, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a 50 ms sleep give the 10 s bound. Idling each round runs the callbacks
        // that background work posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The last check fails the test if the condition never came true within the bound.
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text case-insensitively, as a substring. The first match is
        // clicked, and performClick returns false, failing the assert, when that view has no click
        // listener.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, found.get(0).performClick());
        idle();
    }

    /** A width x height PNG in the cache dir. */
    private File picture(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank and saved losslessly at quality 100; only its width and height
            // matter to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void offline() {
        // A null active network makes the app see no connection, which sends the editor to its
        // asset frames.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private PhotoEditorActivity editor() throws IOException {
        // The editor gets a 400x300 picture as its intent data, the same form the frame screen
        // hands it after cropping.
        return Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent().setData(Uri.fromFile(picture("photo.png", 400, 300)))).setup().get();
    }

    private static RecyclerView frames(Activity editor) throws InterruptedException {
        RecyclerView list = editor.findViewById(R.id.frame_recycler);
        // The list's adapter is set only once frames have loaded, so waiting for the adapter waits
        // for the load.
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static void tapFrame(RecyclerView list, int position) {
        // The holder must already be laid out; a position with no holder gives null, and this line
        // then throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_frame_img).performClick();
        idle();
    }

    /** Picks picture in the gallery that the button opens. */
    private static void pick(Activity activity, String button, File picture) {
        click(activity, button);
        // The button starts a chooser for result. Its EXTRA_INTENT is the actual
        // ACTION_GET_CONTENT request, and the picked file is returned against the chooser intent.
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(activity).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** Passes the crop screen the activity opened: taps Crop unless it failed, and gives its result back. */
    private static void crop(Activity activity) {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper can finish during setup when it cannot load its picture. In that case no
        // Crop button is tapped, and its error result is passed back as it is.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        if (!crop.isFinishing()) click(crop, "Crop");
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void myCreationsListedAndOpened() throws Exception {
        ActivityController<PhotoFrameActivity> controller = Robolectric.buildActivity(PhotoFrameActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_my_creation);
        // Before any creation exists, the list has no adapter at all.
        assertNull(list.getAdapter());
        assertTrue(creations.mkdirs());
        File saved = new File(creations, "independence_day_0.png");
        Files.copy(picture("p.png", 90, 160).toPath(), saved.toPath());
        controller.pause().resume(); // back from the editor
        idle();
        // After the resume, the list shows exactly the one file just copied in.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        // The viewer gets the file path as the string extra uri, not as intent data.
        assertEquals(saved.getPath(), open.getStringExtra("uri"));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, open).setup().get();
        // A height of 160 shows the viewer decoded the saved 90x160 file itself.
        assertEquals(160, bitmap(viewer.findViewById(R.id.photo_view)).getHeight());
    }

    @Test
    public void galleryToCropperToEditor() throws Exception {
        PhotoFrameActivity frames = Robolectric.buildActivity(PhotoFrameActivity.class).setup().get();
        pick(frames, "Gallery", picture("g.png", 400, 300));
        crop(frames);
        Intent edit = shadowOf(frames).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        // A width of 400 shows the crop kept the whole 400x300 picture. The editor receives the
        // cropped file's path as its data.
        assertEquals(400, BitmapFactory.decodeFile(edit.getData().getPath()).getWidth());
    }

    @Test
    public void cropFailureIsToldAndLeadsNowhere() throws Exception {
        PhotoFrameActivity frames = Robolectric.buildActivity(PhotoFrameActivity.class).setup().get();
        // A file that does not exist makes the cropper fail, and the toast must carry the file's
        // name.
        pick(frames, "Gallery", new File(app.getCacheDir(), "gone.png"));
        crop(frames);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
        // the last screen opened is the cropper: no editor
        assertEquals(CropImageActivity.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraAsksPermissionThenLeadsToEditor() throws Exception {
        // host: FileProvider keeps in a static the roots of the app dirs of the test that used it first
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ActivityController<PhotoFrameActivity> controller = Robolectric.buildActivity(PhotoFrameActivity.class).setup();
        click(controller.get(), "Camera");
        // Without the permission, the first tap only requests CAMERA; apart from the system's
        // request screen, nothing is started.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Once the permission is granted, the same tap starts the capture for result, with an
        // EXTRA_OUTPUT Uri for the photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(controller.get(), "Camera");
        IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        controller.recreate(); // by the system, while the camera is open
        // the camera writes its photo through the FileProvider Uri
        try (OutputStream out = app.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
             InputStream in = new FileInputStream(picture("c.png", 300, 200))) {
            in.transferTo(out);
        }
        // RESULT_OK comes with null data. The app must find the photo through the output Uri,
        // which has to survive the recreate above.
        shadowOf(controller.get()).receiveResult(shot.intent, RESULT_OK, null);
        idle();
        crop(controller.get());
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        // A width of 300 shows the camera's 300x200 picture reached the editor through the
        // cropper.
        assertEquals(300, BitmapFactory.decodeFile(edit.getData().getPath()).getWidth());
    }

    @Test
    public void framesFromServerAndLandscapeFrameHalved() throws Exception {
        try (SongServer server = new SongServer()) {
            PhotoEditorActivity editor = editor();
            RecyclerView list = frames(editor);
            // The test server lists a single frame, and once it has loaded, the loading layout is
            // hidden.
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.GONE, editor.findViewById(R.id.loading_layout).getVisibility());
            tapFrame(list, 0);
            // Tapping that frame, which is landscape, sizes the frame area 320 wide and the front
            // image 180 high, a 16:9 box.
            assertEquals(320, editor.findViewById(R.id.frame_main_layout).getLayoutParams().width);
            assertEquals(180, editor.findViewById(R.id.front_image).getLayoutParams().height);
        }
    }

    /** No answer, or an error answer (no frames.json): the retry is offered. */
    @Test
    public void serverFailureOffersRetryThatFallsBackToAssetsOffline() throws Exception {
        String closed;
        // Binding to port 0 gets a free port. Closing the socket at once leaves an address where
        // nothing listens, so a connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        try (SongServer server = new SongServer()) {
            PhotoEditorActivity editor = null;
            // There are two failing bases: a refused connection, and a path on the live server
            // where frames.json is missing. Each must end in the retry text and the No data found
            // toast.
            for (String base : List.of(closed, server.base + "missing/")) {
                System.setProperty("songs.server", base);
                editor = editor();
                TextView retry = editor.findViewById(R.id.txt_try_again);
                await(() -> "Tap to Try Again!!!".contentEquals(retry.getText()));
                assertEquals("No data found", ShadowToast.getTextOfLatestToast());
            }
            offline();
            // Offline, the retry falls back to the three asset frames and hides the loading
            // layout.
            editor.findViewById(R.id.txt_try_again).performClick();
            assertEquals(3, frames(editor).getAdapter().getItemCount());
            assertEquals(View.GONE, editor.findViewById(R.id.loading_layout).getVisibility());
        }
    }

    @Test
    public void framesFromAssetsOfflineAndSaveOnlyWithAFrame() throws Exception {
        offline();
        PhotoEditorActivity editor = editor();
        RecyclerView list = frames(editor);
        assertEquals(3, list.getAdapter().getItemCount());
        click(editor, "Save");
        // Save without a chosen frame only shows a toast and opens nothing.
        assertEquals("Please select a frame first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Choosing the landscape frame first and then a portrait one checks that the portrait
        // choice resets the front image to the frame's full size.
        tapFrame(list, 2); // landscape
        tapFrame(list, 0); // portrait
        View frame = editor.findViewById(R.id.frame_main_layout);
        View front = editor.findViewById(R.id.front_image);
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), front.getWidth() + "x" + front.getHeight());
        assertTrue(creations.mkdirs());
        // An existing independence_day_0.png makes the save pick the next free index, 1.
        assertTrue(new File(creations, "independence_day_0.png").createNewFile());
        click(editor, "Save");
        File saved = new File(creations, "independence_day_1.png");
        assertEquals(saved.getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("uri"));
        // The saved picture is as tall as the frame area, and saving opens it in the viewer and
        // finishes the editor.
        assertEquals(frame.getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void changePhotoCropsTo9by16() throws Exception {
        offline();
        PhotoEditorActivity editor = editor();
        pick(editor, "Change Photo", picture("new.png", 400, 320));
        crop(editor);
        Bitmap back = bitmap(editor.findViewById(R.id.back_image));
        // The new 400x320 picture is cropped to 9:16. At its full height of 320, that gives a
        // width of 320 * 9 / 16 = 180.
        assertEquals(180, back.getWidth());
        assertEquals(320, back.getHeight());
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer ids run 0 to n-1 in that order. Every
        // event has time 0, precision 1 and no meta state or flags.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moveAndPinchTransformThePhoto() throws Exception {
        offline();
        View photo = editor().findViewById(R.id.back_image);
        // One finger moving from (0,0) to (20,40) translates the photo by exactly that amount.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 40));
        assertEquals(20f, photo.getTranslationX(), 0.01);
        assertEquals(40f, photo.getTranslationY(), 0.01);
        // ACTION_POINTER_DOWN with index 1 shifted in puts the second finger at (120,40), 100 px
        // to the right of the first.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 20, 40, 120, 40));
        // The second finger moves to (20,240). The gap between the fingers goes from 100 to 200,
        // for a scale of 2. The line between them turns from pointing right to pointing down, a 90
        // degree rotation. The first finger stays still, so translation X stays at 20.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 40, 20, 240));
        assertEquals(2f, photo.getScaleX(), 0.01);
        assertEquals(2f, photo.getScaleY(), 0.01);
        assertEquals(90f, photo.getRotation(), 0.01);
        assertEquals(20f, photo.getTranslationX(), 0.01);
        // the first finger lifts: the other one moves the photo on from where it is
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 20, 40, 20, 240));
        // The remaining finger moves by (10,10) from (20,240), so the translation goes from
        // (20,40) to (30,50).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 250));
        assertEquals(30f, photo.getTranslationX(), 0.01);
        assertEquals(50f, photo.getTranslationY(), 0.01);
    }

    @Test
    public void httpsFrameDownloadedOnceWithProgressDialog() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        byte[] png;
        try (InputStream in = app.getAssets().open("frames/frame_green.png")) {
            png = in.readAllBytes();
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        CountDownLatch cancelled = new CountDownLatch(1);
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", exchange -> {
            // There are three paths. gone.png answers 404 with no body. cut.png sends half the
            // picture, then waits for the cancel. Any other path sends the whole asset frame.
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/gone.png")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // With this server, a length of 0 means a chunked body, so the client cannot learn the
            // full size of cut.png.
            exchange.sendResponseHeaders(200, path.equals("/cut.png") ? 0 : png.length);
            OutputStream out = exchange.getResponseBody();
            if (!path.equals("/cut.png")) {
                out.write(png);
                out.close();
                return;
            }
            // half the picture; once the user has cancelled, the connection drops
            out.write(png, 0, png.length / 2);
            out.flush();
            try {
                cancelled.await();
            } catch (InterruptedException ignored) {
            }
            // Throwing aborts the exchange, so the connection drops in the middle of the body.
            throw new IOException("cut");
        });
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder json = new StringBuilder();
        for (String name : List.of("sky.png", "gone.png", "cut.png")) {
            // Builds a JSON array of three frames. Each has a name and an https file_path on the
            // HTTPS server's port.
            json.append(json.length() == 0 ? "[" : ",").append("{\"name\":\"").append(name)
                    .append("\",\"file_path\":\"https://127.0.0.1:").append(https.getAddress().getPort()).append("/").append(name).append("\"}");
        }
        serve(http, json.append("]").toString().getBytes());
        // The host's factory is kept so the finally block can restore it for later tests.
        SSLSocketFactory hostFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // the host trusts the test's certificate, as a device trusts the frame server's
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        // songs.server points the Retrofit clients at the plain HTTP server that serves the frame
        // list.
        System.setProperty("songs.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        try {
            PhotoEditorActivity editor = editor();
            RecyclerView list = frames(editor);
            tapFrame(list, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Tapping an https frame shows the download dialog before any bytes arrive.
            assertEquals("Downloading Frame", ((TextView) dialog.findViewById(R.id.txtH)).getText().toString());
            await(() -> editor.getFrontBitmapSelected() != null);
            assertFalse(dialog.isShowing());
            // After the download, the dialog is dismissed, but its progress text still reads 100
            // %.
            assertEquals("100 %", ((TextView) dialog.findViewById(R.id.progTV)).getText().toString());
            // The file saved under files/frames holds exactly the served bytes.
            assertArrayEquals(png, Files.readAllBytes(new File(app.getFilesDir(), "frames/sky.png").toPath()));
            Bitmap downloaded = editor.getFrontBitmapSelected();
            tapFrame(list, 0); // from files/frames now
            // The second tap reads from files/frames: no new dialog is shown, yet a new bitmap
            // object is decoded.
            assertSame(dialog, ShadowDialog.getLatestDialog());
            Bitmap shown = editor.getFrontBitmapSelected();
            assertNotSame(downloaded, shown);
            // a frame the server lacks: told so, and the frame shown stays
            tapFrame(list, 1);
            SongListTest.finishBackground();
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
            // The failed download leaves the previously shown bitmap in place.
            assertSame(shown, editor.getFrontBitmapSelected());
            // a frame cancelled half way leaves nothing, and a new tap downloads it again
            tapFrame(list, 2);
            Dialog cut = ShadowDialog.getLatestDialog();
            File part = new File(app.getFilesDir(), "frames/cut.png");
            // Waiting until part of cut.png is on disk makes the cancel land mid-download.
            await(() -> part.length() > 0);
            cut.findViewById(R.id.cancel_btn).performClick();
            // Releasing the latch lets the server's handler throw and drop the connection.
            cancelled.countDown();
            SongListTest.finishBackground();
            // The cancelled download's partial file is deleted.
            assertFalse(part.exists());
            tapFrame(list, 2);
            // A new dialog means the tap started a fresh download instead of reusing the cancelled
            // one.
            assertNotSame(cut, ShadowDialog.getLatestDialog());
            SongListTest.finishBackground();
            // The latch is already open, so this download is cut at once as well, and the frame
            // shown stays the same.
            assertSame(shown, editor.getFrontBitmapSelected());
        } finally {
            // The finally block undoes the global state this test changed, so later tests see the
            // host's defaults.
            HttpsURLConnection.setDefaultSSLSocketFactory(hostFactory);
            System.clearProperty("songs.server");
            https.stop(0);
            http.stop(0);
        }
    }

    private static void serve(HttpServer server, byte[] body) {
        server.createContext("/", exchange -> {
            // Every path gets the same body with status 200.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
