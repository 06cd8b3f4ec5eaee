/*
 * Robolectric tests, with native graphics so pixels can be read back, of small app-wide helpers:
 * the screen size bucket and saved locale, preference flags that set a mode marker, the photo
 * folder, doodle strokes, box blur and the download service. Tests that touch shared static state,
 * such as cached preferences, AppConfig.mode or the default locale list, reset or restore it
 * themselves. The download test serves files from a local JDK HTTP server and runs the service's
 * intent handler directly on the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.content.Intent;
import android.os.LocaleList;

import com.fendaro.adlib.DownloadService;
import com.fendaro.base.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBasicsTest {

    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void applicationKeepsSizeBucketAndSavedLocale() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Twice the 720 px short side is 1440, between the buckets 1080 and 1660.
        assertEquals(720, MyApplication.getScreenMinPixels());
        assertEquals(1080, MyApplication.getSizeBucket());

        // The default locale list is process-wide, so it is saved and put back in finally for the
        // tests that run after this one.
        LocaleList before = LocaleList.getDefault();
        try {
            // The tag is saved with an underscore, and the assertion expects initLocale to turn it
            // into language pt and country BR.
            LocaleUtils.saveLanguage(app, "pt_BR");
            app.initLocale(app);
            assertEquals(new Locale("pt", "BR"), app.getResources().getConfiguration().locale);
        } finally {
            LocaleList.setDefault(before);
        }
    }

    @Test
    public void smallScreenTakesTheSmallestBucket() {
        // The default 320 px screen gives twice 320, under the 1080 floor.
        assertEquals(1080, MyApplication.getSizeBucket());
    }

    @Test
    public void modeMarkerNeedsAllSixFlagsOfItsMode() throws Exception {
        // PrefsStore keeps the first preferences it opens: drop those of an earlier test's app.
        Field cached = PrefsStore.class.getDeclaredField("prefs");
        cached.setAccessible(true);
        cached.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // mode is a static field; with 1 set, the flags and the marker key checked below are that
        // mode's, and the test ends with it at 0.
        AppConfig.mode = 1;
        PrefsStore.setFlag41(context, true);
        PrefsStore.setFlag29(context, true);
        PrefsStore.setFlag33(context, true);
        PrefsStore.setFlag37(context, true);
        PrefsStore.setFlag45(context, true);
        PrefsStore.markModeFlagsIfReady(context);
        // Five of the six flags are not enough: markModeFlagsIfReady leaves the marker unset until
        // flag 49 is also true.
        assertFalse(PrefsStore.getModeFlag(context));

        PrefsStore.setFlag49(context, true);
        PrefsStore.markModeFlagsIfReady(context);
        assertTrue(PrefsStore.getModeFlag(context));
        // The grid mode's marker is another key, still unset.
        AppConfig.mode = 0;
        assertFalse(PrefsStore.getModeFlag(context));
    }

    @Test
    public void photoDirectoryDefaultsUnderPicturesAndKeepsTheChosenFolder() {
        Context context = RuntimeEnvironment.getApplication();
        // With no folder chosen, the default path ends in the app's folder name and already exists
        // as a directory when returned.
        String folder = PhotoDirectory.getPhotoDirectory(context);
        assertTrue(folder.endsWith("/Photo Editor Collage"));
        assertTrue(new File(folder).isDirectory());
        assertTrue(PhotoDirectory.getTestFilePath(context).endsWith("/Photo Editor Collage/.test.tmp"));

        String chosen = new File(context.getFilesDir(), "out").getAbsolutePath();
        assertTrue(PhotoDirectory.setPhotoDirectoryIfChanged(context, chosen));
        // The same path in upper case counts as unchanged, so the comparison ignores case, and the
        // stored path keeps the first spelling.
        assertFalse(PhotoDirectory.setPhotoDirectoryIfChanged(context, chosen.toUpperCase(Locale.ROOT)));
        assertEquals(chosen, PhotoDirectory.getPhotoDirectory(context));
        // A chosen folder gets a different test file name from the default one: .hdtest instead of
        // .test.tmp.
        assertEquals(chosen + "/.hdtest", PhotoDirectory.getTestFilePath(context));
    }

    @Test
    public void doodleStrokeDrawsThroughItsPoints() {
        Doodle doodle = new Doodle();
        doodle.color = Color.RED;
        doodle.width = 6;
        doodle.addPoint(new PointF(10, 50));
        // The repeated point is dropped, so four adds give three points.
        doodle.addPoint(new PointF(10, 50));
        doodle.addPoint(new PointF(50, 50));
        doodle.addPoint(new PointF(90, 50));
        assertEquals(3, doodle.getPointCount());

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        doodle.draw(new Canvas(bitmap), new Paint(Paint.ANTI_ALIAS_FLAG));
        // The 6 px stroke runs along y 50, so (30, 50) lies on it and (30, 70), 20 px away, stays
        // transparent.
        assertEquals(Color.RED, bitmap.getPixel(30, 50));
        assertEquals(0, bitmap.getPixel(30, 70));

        Bitmap scaled = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // As the assertions expect, scaling by 2 moves the line to y 100, so (60, 100) is on it
        // and (60, 50) is not.
        doodle.drawScaled(new Canvas(scaled), 2, 2, new Paint(Paint.ANTI_ALIAS_FLAG));
        assertEquals(Color.RED, scaled.getPixel(60, 100));
        assertEquals(0, scaled.getPixel(60, 50));
    }

    @Test
    public void boxBlurSoftensAnEdgeAndKeepsFlatAreas() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        // Black left half and white right half, with the edge at x 20.
        new Canvas(source).drawRect(20, 0, 40, 20, paint(Color.WHITE));
        BoxBlurFilter filter = new BoxBlurFilter();
        filter.setRadius(3);
        Bitmap blurred = filter.blur(source);

        // With radius 3, x 2 and x 37 lie far from the edge and keep their colour, while x 20
        // mixes both and x 18, on the black side, is darker.
        assertEquals(Color.BLACK, blurred.getPixel(2, 10));
        assertEquals(Color.WHITE, blurred.getPixel(37, 10));
        int edge = Color.red(blurred.getPixel(20, 10));
        assertTrue("edge " + edge, edge > 0 && edge < 255);
        assertTrue(Color.red(blurred.getPixel(18, 10)) < edge);
    }

    @Test
    public void downloadServiceFetchesOnceAndKeepsNothingOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int[] hits = {0};
        // hits counts requests, so the test can tell a second fetch apart from reuse of the file
        // already on disk.
        server.createContext("/icon.png", exchange -> {
            hits[0]++;
            byte[] body = "icon-bytes".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Context context = RuntimeEnvironment.getApplication();
            File icon = new File(context.getCacheDir(), "icon.png");
            File missing = new File(context.getCacheDir(), "missing.png");

            handle(context, base + "/icon.png", icon);
            assertEquals("icon-bytes", new String(Files.readAllBytes(icon.toPath()), "UTF-8"));
            handle(context, base + "/icon.png", icon);
            // Still one hit after the second call, so an existing file is not downloaded again.
            assertEquals(1, hits[0]);

            // No context matches /missing.png, so the JDK server answers 404; neither the file nor
            // its .tmp sibling may remain.
            handle(context, base + "/missing.png", missing);
            assertFalse(missing.exists());
            assertFalse(new File(missing.getPath() + ".tmp").exists());
        } finally {
            // stop(0) shuts the server down at once, and finally makes that happen even when an
            // assertion failed.
            server.stop(0);
        }
    }

    /** Runs the intent that start() queues, as the service's worker thread would. */
    private static void handle(Context context, String url, File file) throws Exception {
        DownloadService.start(context, url, file.getAbsolutePath());
        // getNextStartedService takes the intent that start() recorded, so each call handles its
        // own request in order.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // onHandleIntent is protected, so it is reached by reflection and invoked on a fresh
        // service instance.
        Method onHandleIntent = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(new DownloadService(), intent);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }
}
