/*
 * Tests of saving and sharing. Pressing save asks for storage permission, then renders the
 * collage, writes the image to the photo folder and starts the share screen with the image path
 * and format as extras. `waitForStart` polls the main looper for that start, and `saveAndMeasure`
 * reads only the size of the saved file. `failingItem` adds an item whose drawing fails above a
 * given width, which lets tests push the save through its size retries. The later tests open the
 * share screen directly, checking its targets, the home result and the rate prompt. Each test
 * first gets fresh settings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaro.collage.R;
import com.fendaro.collage.ShareActivity;
import com.fendaro.collage.activities.CollageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    @Before
    public void freshSettings() throws Exception {
        // Settings are reset through `BackgroundTest`'s own `@Before` method, so both test classes
        // start from the same state.
        new BackgroundTest().freshSettings();
    }

    /** Runs the main looper until the activity starts another one (a minute at most). */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The wait is at most 6000 passes of 10 ms, about a minute, running the main looper each
        // time.
        for (int i = 0; i < 6000; i++) {
            Intent started = shadow.getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // It returns null when nothing was started in time, and each caller asserts against that.
        return null;
    }

    /** Presses save and returns the bounds of the image that the share screen is opened on. */
    private static BitmapFactory.Options saveAndMeasure(Activity activity) throws InterruptedException {
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent share = waitForStart(activity);
        assertNotNull("the share screen was not opened", share);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With `inJustDecodeBounds` set, only the header is read. `decodeFile` returns null but
        // fills in `outWidth`, `outHeight` and `outMimeType`.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(share.getStringExtra("image_path"), opts);
        return opts;
    }

    /** An item whose drawing throws the given error on an output wider than maxWidth. */
    private static CollageItem failingItem(CollageActivity activity, final int maxWidth, final Throwable error) {
        return new CollageItem(activity) {
            @Override
            public void draw(android.graphics.Canvas canvas) {
                // It throws only on canvases wider than `maxWidth`. On narrower ones it draws
                // nothing, so a smaller retry size succeeds.
                if (canvas.getWidth() > maxWidth) {
                    // Draw declares no checked exceptions, so the error is rethrown either as an
                    // `Error` or as a `RuntimeException`.
                    if (error instanceof Error) {
                        throw (Error) error;
                    }
                    throw (RuntimeException) error;
                }
            }

            @Override
            public CollageItem duplicate(android.content.Context context) {
                // `duplicate` hands back this same object, so a duplicate still fails on wide
                // canvases.
                return this;
            }
        };
    }

    private static boolean near(int p, int color) {
        // Each channel may differ by up to 23, which leaves room for JPEG compression shifting the
        // saved colours.
        return Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
                && Math.abs(Color.blue(p) - Color.blue(color)) < 24;
    }

    private static boolean contains(Bitmap bitmap, int color) {
        // Every fourth pixel in both directions is checked, one in sixteen. That is enough for the
        // large solid areas checked here.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (near(bitmap.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savingAGridCollageWritesAJpegOfThePhotosTextAndDoodlesThenShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An output size of 720 fixes the saved width that is checked below.
        PrefsStore.setOutputSize(app, 720);
        String[] paths = {GridCollageTest.photo(Color.RED, "r"), GridCollageTest.photo(Color.GREEN, "g"),
                GridCollageTest.photo(Color.BLUE, "b")};
        Intent intent = new Intent(app, CollageActivity.class).putExtra(CollageActivity.EXTRA_PHOTOS, paths);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        // A magenta stroke from left to right, its right end erased again.
        Doodle stroke = new Doodle(), eraser = new Doodle();
        stroke.color = Color.MAGENTA;
        stroke.width = 20;
        // Colour 0 is transparent, and the wider eraser runs over the stroke from 70 % to 85 %.
        eraser.color = 0;
        eraser.width = 40;
        DoodleView doodles = activity.getDoodleView();
        // Eleven points run from 20 % to 80 % of the width (x = 10 gives 0.2 + 0.6), all at 30 %
        // of the height.
        for (int x = 0; x <= 10; x++) {
            stroke.addPoint(new PointF(doodles.getViewWidth() * (0.2f + x * 0.06f), doodles.getViewHeight() * 0.3f));
        }
        eraser.addPoint(new PointF(doodles.getViewWidth() * 0.7f, doodles.getViewHeight() * 0.3f));
        eraser.addPoint(new PointF(doodles.getViewWidth() * 0.85f, doodles.getViewHeight() * 0.3f));
        doodles.getDoodleList().add(stroke);
        doodles.getDoodleList().add(eraser);
        // A yellow text, placed as the bottom menu's text button places it.
        TextSticker text = new TextSticker(activity, "WWWW");
        text.setTextColor(Color.YELLOW);
        // The text's bounds and canvas are sized to the photo view before it is laid out and
        // added.
        text.boundsWidth = activity.getPhotoView().getWidth();
        text.boundsHeight = activity.getPhotoView().getHeight();
        text.setCanvasSize(text.boundsWidth, text.boundsHeight);
        text.refreshLayout();
        text.refreshTiles();
        activity.getPhotoView().addItem(text);
        // An outer border and round corners.
        CollageSettings.getInstance().setBorderWidth(3f);
        CollageSettings.getInstance().setCornerRadius(60f);
        // `layoutDone` is set by hand here, as the other save tests also do after adding their
        // items.
        activity.layoutDone = true;

        // Save asks for the storage permission (request 10); once it is allowed, the save goes on.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        Shadows.shadowOf(activity).clearNextStartedActivities();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with request code 10, the code the activity asked with.
        activity.onRequestPermissionsResult(10, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent share = waitForStart(activity);

        assertNotNull("the share screen was not opened", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("image/jpeg", share.getStringExtra("format"));
        File file = new File(share.getStringExtra("image_path"));
        // The file is written straight into the configured photo folder.
        assertEquals(new File(PhotoDirectory.getPhotoDirectory(app)), file.getParentFile());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        assertEquals("image/jpeg", opts.outMimeType);
        ViewGroup.LayoutParams canvas = activity.collageLayout.canvasLayout.getLayoutParams();
        // The ratio is 1 (not above 1), so the chosen size is the width.
        assertEquals(720, opts.outWidth);
        // The height is 720 scaled by the canvas's height-to-width ratio, give or take one pixel
        // of rounding.
        assertEquals(720f * canvas.height / canvas.width, opts.outHeight, 1f);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The three photos, the stroke and the text must each show somewhere in the saved image.
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.YELLOW}) {
            assertTrue("no pixel of " + Integer.toHexString(color), contains(saved, color));
        }
        // The border and the rounded corner of the top left cell leave the canvas's corner to the
        // background.
        for (int i = 0; i < saved.getWidth() / 20; i++) {
            for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
                assertFalse("photo at " + i, near(saved.getPixel(i, i), color));
            }
        }
        // Where the eraser went over the stroke, the photo shows again.
        int stroked = saved.getPixel((int) (saved.getWidth() * 0.5f), (int) (saved.getHeight() * 0.3f));
        // At 73 % the eraser covered the stroke. That pixel must match one 40 px lower, below the
        // stroke, and must not be white.
        int x = (int) (saved.getWidth() * 0.73f), y = (int) (saved.getHeight() * 0.3f);
        assertTrue(Integer.toHexString(stroked), near(stroked, Color.MAGENTA));
        assertTrue(Integer.toHexString(saved.getPixel(x, y)), near(saved.getPixel(x, y), saved.getPixel(x, y + 40))
                && !near(saved.getPixel(x, y), Color.WHITE));
    }

    /**
     * With a 720 dp mdpi screen the device is 720 px wide, which sets the default save size.
     */
    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void saveOutOfMemoryStepsDownTheSizeLadder() throws Exception {
        // Saved at the default size, the size bucket of a 720 px wide screen.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, new String[]{GridCollageTest.photo(Color.RED, "r")});
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        // An item that runs out of memory on an output wider than 800 px: 1080 and 1024 fail.
        activity.getPhotoView().addItem(failingItem(activity, 800, new OutOfMemoryError()));
        activity.layoutDone = true;

        assertEquals(720, saveAndMeasure(activity).outWidth);
        // The failed attempts must still leave the activity no longer busy.
        assertFalse(activity.busy);
    }

    @Test
    public void outOfMemoryAtThe4096CapOfAPanoramaStepsDownTo1080() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore.setOutputSize(app, 2560);
        // A photo three times as wide as high, in its own ratio: at 2560 the output is capped to
        // 4096 wide and about 1360 high, a size that no retry step lists.
        Bitmap wide = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "wide.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CollageActivity activity = FreeCollageTest.start(0, file.getPath());
        CollageSettings.getInstance().setLayoutMode(2);
        activity.refreshCollage(false, false);
        GridCollageTest.awaitCollage(activity);
        // The failure above 4095 px makes the 4096-wide output fail, so the save has to step down.
        activity.getPhotoView().addItem(failingItem(activity, 4095, new OutOfMemoryError()));
        activity.layoutDone = true;

        // After the step down, the saved image's height is 1080.
        assertEquals(1080, saveAndMeasure(activity).outHeight);
        // The sibling task that never stores its result steps down alike.
        CollageTask task = new PhotoLoadTaskSimple(activity, activity.photos, activity.handler,
                activity.getPhotoView(), activity.collageLayout, activity.getDoodleView());
        task.setMode(2560);
        task.execute();
        for (int i = 0; i < 6000 && task.getSavedPath() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1080, task.mode);
    }

    @Test
    public void anErrorInAnHdSizeTestRenderFailsThatSizeAndTheSaveGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore.setOutputSize(app, 720);
        Intent intent = new Intent(app, CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, new String[]{GridCollageTest.photo(Color.RED, "r")});
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        float ratio = CollageSettings.getInstance().getAspectRatio();
        // An item that cannot be drawn on the test sizes above 1080.
        activity.getPhotoView().addItem(failingItem(activity, 1080, new IllegalStateException("cannot draw")));

        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent share = waitForStart(activity);

        assertNotNull("the share screen was not opened", share);
        assertFalse(PrefsStore.isProDevice(app));
        assertEquals(ratio, CollageSettings.getInstance().getAspectRatio(), 0f);
    }

    @Test
    public void aFailedWriteEndsTheSaveWithAMessageAndALaterSaveWorks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore.setOutputSize(app, 320);
        Intent intent = new Intent(app, CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, new String[]{GridCollageTest.photo(Color.RED, "r")});
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        activity.layoutDone = true;
        // An output folder whose path is a file.
        String folder = PhotoDirectory.getPhotoDirectory(app);
        // An ordinary file is used as the output folder, so writing into it fails.
        File notAFolder = new File(folder, "not a folder");
        notAFolder.createNewFile();
        PhotoDirectory.setPhotoDirectory(app, notAFolder.getPath());

        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        // The save is polled until busy clears, for about a minute at most.
        for (int i = 0; i < 6000 && activity.busy; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse("the save did not end", activity.busy);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The failure ends with the `no_space` message, with the progress hidden.
        assertEquals(app.getString(R.string.no_space),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Once the folder is restored, a new save must reach the share screen, so the failure left
        // no state that blocks saving.
        PhotoDirectory.setPhotoDirectory(app, folder);
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNotNull("a later Save did nothing", waitForStart(activity));
    }

    @Test
    public void firstSaveRunsTheHdSizeTestOnSixRatiosKeepsItsFlagsAndThenSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] paths = {GridCollageTest.photo(Color.RED, "r"), GridCollageTest.photo(Color.BLUE, "b")};
        Intent intent = new Intent(app, CollageActivity.class).putExtra(CollageActivity.EXTRA_PHOTOS, paths);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        float ratio = CollageSettings.getInstance().getAspectRatio();
        // Fresh settings start with the device not marked pro, so the first save runs the HD size
        // test.
        assertFalse(PrefsStore.isProDevice(app));

        Shadows.shadowOf(activity).clickMenuItem(R.id.action_save);
        Intent share = waitForStart(activity);

        assertNotNull("the share screen was not opened", share);
        assertTrue(activity.layoutDone);
        // Grid mode: the largest size passed on all six ratios, so the device is a pro device.
        assertTrue(PrefsStore.getFlag5(app) && PrefsStore.getFlag9(app) && PrefsStore.getFlag25(app));
        assertTrue(PrefsStore.isProDevice(app));
        assertEquals(ratio, CollageSettings.getInstance().getAspectRatio(), 0f);
        // The temp folder must be empty or absent after the save.
        String[] left = new File(PhotoDirectory.getTempDataPath()).list();
        assertEquals(0, left == null ? 0 : left.length);
        assertTrue(new File(share.getStringExtra("image_path")).isFile());
    }

    private static ShareActivity openShare(File image) throws Exception {
        // As on a device, the public Pictures folder lies in external storage (FileProvider's root).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(PictureFolder.getPictureDir()).getParentFile().toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_path", image.getPath()).putExtra("format", "image/png");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** A saved image in the output folder. */
    private static File image() throws Exception {
        File file = new File(PhotoDirectory.getPhotoDirectory(RuntimeEnvironment.getApplication()), "shared.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        // An 8 x 8 PNG is enough, since these tests only check intents and dialogs.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void shareScreenOpensTheImageAndSharesItThroughTheChooser() throws Exception {
        ShareActivity activity = openShare(image());
        ShadowActivity shadow = Shadows.shadowOf(activity);

        activity.findViewById(R.id.share_thumb).performClick();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        // The image is viewed through a content URI from the app's provider, not through a file
        // path.
        assertEquals("com.fendaro.collage.provider", view.getData().getAuthority());

        // Instagram, Facebook, Messenger, WhatsApp, then "Others", which opens the chooser.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layout_share_platform);
        assertEquals(5, rows.getChildCount());
        assertEquals("Instagram", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        ((ViewGroup) rows.getChildAt(4)).getChildAt(0).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Instagram is not installed: a Snackbar says so, and its action opens the chooser.
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Instagram is not installed",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
        // WhatsApp is installed: it is sent the image.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once the fourth row's package is installed, the SEND intent is aimed at that package.
        Shadows.shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        ((ViewGroup) rows.getChildAt(3)).getChildAt(0).performClick();
        send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The home item finishes the share screen with a fixed result code.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_home);
        assertEquals(34819, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptShowsOnASaveCountInTheListAndStopsOnceRated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int count = FeedbackConstants.RATE_PROMPT_COUNTS.get(0);
        // `saveCount` is stored one below the first count in the prompt list. Opening the share
        // screen then shows the prompt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("saveCount", count - 1).apply();
        File image = image();

        openShare(image);
        // The looper is run for 600 ms so that delayed work, such as showing the prompt, has time
        // to run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no rate prompt at save " + count, dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The positive button records `rateClicked`.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rateClicked", false));

        // A count outside the list shows nothing.
        ShadowDialog.reset();
        // `rateClicked` is cleared and `saveCount` is stored as the listed count itself. This time
        // no dialog appears.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rateClicked", false)
                .putInt("saveCount", count).apply();
        openShare(image);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
