/*
 * Robolectric tests for how the collage screen starts and builds its grid. Each photo is a
 * solid-colour PNG written to the app cache, so a cell can be matched to its photo by one pixel.
 * `photo`, `awaitCollage` and `assertCellsShow` are static because the edit and save tests reuse
 * them. After any start or rebuild, `awaitCollage` must run before `assertCellsShow`, because the
 * cells only arrive through the main looper. `CollageSettings` is a singleton shared by the tests,
 * so a test that changes its mode puts it back afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendaro.collage.activities.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Native graphics mode makes bitmaps hold real pixels, so `getPixel` returns what `draw` painted,
 * which is what every colour check in this class relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageTest {
    /**
     * Each colour is told apart from the others, and index i is the colour of photo i in the order
     * that photos are passed in.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /** A photo file of one solid colour, 400 x 300. */
    static String photo(int color, String name) throws IOException {
        // The 400 x 300 size gives a 4:3 photo, which is the ratio that the layout mode 2 test
        // expects the canvas to take.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name gets ".png" added and is not made unique, so a second call with the same name
        // overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so a decoded pixel equals the colour exactly, and the exact
        // `assertEquals` checks on colours can hold.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Runs the main looper until the loader thread's cells are on the canvas. */
    static void awaitCollage(CollageActivity activity) throws InterruptedException {
        // The loop waits at most 500 passes of 10 ms, about five seconds plus idling. It keeps
        // going while the activity is busy or has no layout yet. Each pass runs the main looper so
        // that posted results get applied.
        for (int i = 0; i < 500 && (activity.busy || activity.collageLayout == null); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("collage never finished loading", !activity.busy);
    }

    /** The cell view of each photo draws that photo's colour, clipped to its cell. */
    static void assertCellsShow(CollageActivity activity, int... colors) {
        for (int i = 0; i < colors.length; i++) {
            // Cell views are looked up by id i + 1, so photo 0 lives in the view with id 1.
            ShapeImageView cell = (ShapeImageView) activity.collageLayout.mergerLayout.findViewById(i + 1);
            assertNotNull("no view for cell " + i, cell);
            // The cell is drawn into a bitmap of its own size. Both the centre of that drawing and
            // the centre of its source bitmap are checked, so this tests the loaded photo as well
            // as how it is painted.
            Bitmap drawn = Bitmap.createBitmap(cell.viewWidth, cell.viewHeight, Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(drawn));
            assertEquals("cell " + i, colors[i], drawn.getPixel(cell.viewWidth / 2, cell.viewHeight / 2));
            assertEquals(colors[i], cell.sourceBitmap.getPixel(cell.sourceBitmap.getWidth() / 2, cell.sourceBitmap.getHeight() / 2));
        }
    }

    @Test
    public void startWithPhotosShowsThemInAGridWithTheBottomMenu() throws Exception {
        String[] paths = {photo(COLORS[0], "a"), photo(COLORS[1], "b"), photo(COLORS[2], "c")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, paths);
        // `setup()` takes the activity through create, start and resume before the test waits for
        // the build.
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        awaitCollage(activity);

        assertTrue(activity.collageLayout instanceof CanvasController);
        assertCellsShow(activity, COLORS);
        // Three cells side by side or stacked: no two share a position.
        assertTrue(activity.photos[0].shape.leftPercent != activity.photos[1].shape.leftPercent
                || activity.photos[0].shape.topPercent != activity.photos[1].shape.topPercent);
        // The bottom menu is found by its fragment tag "fishingxd", the tag the other tests use
        // for it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fishingxd") instanceof BottomMenuFragment);
    }

    @Test
    public void bareStartAsksThePickerAndTakesThePickedPhotos() throws Exception {
        // With no `EXTRA_PHOTOS`, the activity starts a picker for a result instead of building.
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class).setup().get();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker asked", request);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent result = new Intent();
        // The clip lists blue then red. The cells are expected in that same order, so the order in
        // which photos were picked is kept.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(new File(photo(COLORS[2], "p1"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(photo(COLORS[0], "p2")))));
        result.setClipData(clip);
        // The result is delivered as `RESULT_OK`, with the clip data holding the two file URIs.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        awaitCollage(activity);

        assertEquals(2, activity.photos.length);
        assertCellsShow(activity, COLORS[2], COLORS[0]);
    }

    @Test
    public void aPhotoThatCannotBeReadEndsTheBuildWithALoadFailureDialog() throws Exception {
        // This path is never written, so loading it fails.
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, new String[]{photo(COLORS[0], "d"), missing});
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        awaitCollage(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The failure message has to name the path that could not be read.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(missing));
        assertEquals(View.GONE, activity.findViewById(com.fendaro.collage.R.id.progress).getVisibility());
    }

    @Test
    public void layoutModeTwoGivesTheCanvasThePhotosOwnRatio() throws Exception {
        // The finally block resets the shared settings, so later tests start on layout mode 0 and
        // ratio 1 whether or not this test passes.
        try {
            // A first build starts on layout mode 0; a rebuild keeps the mode set meanwhile.
            CollageActivity activity = FreeCollageTest.start(0, photo(COLORS[1], "e"));
            CollageSettings.getInstance().setLayoutMode(2);
            activity.refreshCollage(false, false);
            awaitCollage(activity);

            android.view.ViewGroup.LayoutParams canvas = activity.collageLayout.canvasLayout.getLayoutParams();
            // 400 / 300 is about 1.333. The 0.02 tolerance allows for the canvas size being
            // rounded to whole pixels.
            assertEquals(400 / 300f, canvas.width / (float) canvas.height, 0.02f);
            assertCellsShow(activity, COLORS[1]);
        } finally {
            CollageSettings.getInstance().setLayoutMode(0);
            // The ratio is reset too, because under mode 2 the canvas took the photo's 4:3 shape.
            CollageSettings.getInstance().setRatio(1f);
        }
    }

    @Test
    public void everyPhotoCountUpToTwentyHasTemplatesOfThatCount() {
        for (int count = 1; count <= 20; count++) {
            Set<Set<String>> arrangements = new HashSet<Set<String>>();
            // Every template id listed for this count must give exactly that many cells.
            for (int id : CollageConstants.patterns(count)) {
                List<ShapeInfo> cells = LayoutBuilder.getInstance().readShapes(RuntimeEnvironment.getApplication(), id);
                assertEquals(count, cells.size());
                Set<String> geometry = new HashSet<String>();
                for (ShapeInfo cell : cells) {
                    // Each cell becomes one string of its position and points, and one template's
                    // strings go into a set. Two templates whose cells match in any order are
                    // therefore equal.
                    geometry.add(cell.leftPercent + "," + cell.topPercent + " " + cell.relativePoints);
                }
                // `add` returns false when an equal set is already present, which marks a repeated
                // template.
                assertTrue("two templates for " + count + " photos hold the same cells", arrangements.add(geometry));
            }
            // `gridThumbnails` is indexed by photo count and needs one thumbnail per template.
            assertEquals(CollageConstants.patterns(count).length, CollageConstants.gridThumbnails[count].length);
        }
    }

    @Test
    public void savingTwiceKeepsEachStickerOnce() throws Exception {
        // Both mode 0 and mode 1 are checked with a single sticker added.
        for (int mode = 0; mode <= 1; mode++) {
            CollageActivity activity = FreeCollageTest.start(mode, photo(COLORS[0], "s"));
            activity.getPhotoView().addItem(new StickerItem(activity));
            int items = activity.getPhotoView().getItems().size();
            // Saving twice must leave one saved entry per item, so a second `saveState` replaces
            // the list instead of adding to it.
            activity.collageLayout.saveState();
            activity.collageLayout.saveState();
            assertEquals("mode " + mode, items, CollageSettings.getInstance().getSavedItems().size());
        }
    }
}
