/*
 * Tests the free collage, where photos and stickers are items on a PhotoView that can be moved,
 * scaled, framed and flipped. start clears the CollageSettings singleton by reflection, launches
 * CollageActivity with the photo paths and mode and waits for the collage; DoodleTest starts its
 * screens through it too. render draws the view into a bitmap for pixel checks, and touch builds
 * multi-pointer MotionEvents that drag and pinch send at item centres. Item positions come from
 * mappedCorners, whose entries 16 and 17 serve as the centre and 14 and 15 as the left edge's
 * midpoint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCollageTest {

    /**
     * The collage of the given mode (1 free, 5 single photo) and photos, loaded, on fresh settings:
     * the process-wide CollageSettings keeps what earlier tests left (border, ratio, pending items).
     */
    static CollageActivity start(int mode, String... paths) throws Exception {
        Field settings = CollageSettings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        // Setting the field to null makes getInstance build fresh settings, dropping what earlier
        // tests left behind.
        settings.set(null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, paths).putExtra(CollageActivity.EXTRA_MODE, mode);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        return activity;
    }

    static CollageActivity threePhotos() throws Exception {
        // Mode 1 with solid red, green and blue photos, in that order.
        return start(1, GridCollageTest.photo(Color.RED, "fa"), GridCollageTest.photo(Color.GREEN, "fb"),
                GridCollageTest.photo(Color.BLUE, "fc"));
    }

    /** A photo file, 400 x 300, left half red and right half blue. */
    static String halves() throws Exception {
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(200, 0, 400, 300);
        // The clip limits the second fill to columns 200 to 400, so only the right half turns
        // blue.
        right.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "halves.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the pixel checks can expect exact red and blue.
        halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    static Bitmap render(PhotoView view) {
        // The bitmap takes the view's laid-out size; an unlaid view with zero width would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(PhotoView view, int action, float... xy) {
        // Coordinates come in (x, y) pairs, one per pointer, and pointer ids follow their order
        // from 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state and button state 0, precision 1 on both axes, device, edge flags, source and
        // flags 0; the looper idles so the view's reactions land at once.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger from the item's centre, moved by (dx, dy). */
    static void drag(PhotoView view, CollageItem item, float dx, float dy) {
        float x = item.mappedCorners[16], y = item.mappedCorners[17];
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers 20 px apart around the item's centre, spread to 40 px. */
    static void pinch(PhotoView view, CollageItem item) {
        float x = item.mappedCorners[16], y = item.mappedCorners[17];
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The second finger goes down with pointer index 1 shifted into the action, the fingers 20
        // px apart.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        // Only the first pointer is left for the final up.
        touch(view, MotionEvent.ACTION_UP, x - 20, y);
    }

    @Test
    public void threePhotosShowAsThreeMovableItems() throws Exception {
        CollageActivity activity = threePhotos();
        assertTrue(activity.collageLayout instanceof FreeCollageLayout);
        PhotoView view = activity.getPhotoView();
        assertEquals(3, view.getPicItems().size());
        Bitmap shown = render(view);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            CollageItem item = view.getPicItems().get(i);
            // Each item's centre shows its photo's colour, so the items are in photo order.
            assertEquals(colors[i], shown.getPixel((int) item.mappedCorners[16], (int) item.mappedCorners[17]));
        }

        // A drag moves the touched photo and opens the free edit panel; a pinch doubles its scale.
        CollageItem item = view.getPicItems().get(0);
        float x = item.translateX, y = item.translateY, scale = item.scale;
        drag(view, item, 30, 20);
        // A drag both selects the touched item and moves it by exactly (30, 20).
        assertSame(item, view.getSelectedItem());
        assertEquals(x + 30, item.translateX, 0.01f);
        assertEquals(y + 20, item.translateY, 0.01f);
        assertTrue(activity.hasFragment(CollageActivity.TAG_FREE_EDIT));

        // A tap on empty canvas drops the selection and brings the bottom menu back.
        for (int corner = 0; corner < 4; corner++) {
            float cx = corner % 2 == 0 ? 2 : view.getWidth() - 2, cy = corner < 2 ? 2 : view.getHeight() - 2;
            boolean empty = true;
            for (CollageItem other : view.getItems()) {
                empty &= !other.contains(cx, cy);
            }
            if (empty) {
                touch(view, MotionEvent.ACTION_DOWN, cx, cy);
                break;
            }
        }
        assertEquals(null, view.getSelectedItem());
        assertTrue(activity.hasFragment("fishingxd"));

        pinch(view, item);
        // The spread goes from 20 px to 40 px apart, a ratio of 40 / 20 = 2.
        assertEquals(scale * 2, item.scale, 0.01f);
    }

    @Test
    public void borderFramesAndMirrorFlipsThePhoto() throws Exception {
        CollageActivity activity = start(1, halves());
        PhotoView view = activity.getPhotoView();
        CollageItem item = view.getPicItems().get(0);
        // The menu's border button puts a white frame of 8 bitmap pixels around each photo.
        int width = item.width;
        activity.findViewById(R.id.btn_border_on).performClick();
        assertTrue(CollageSettings.getInstance().hasBorder());
        // 8 pixels on each side add 16 to the width.
        assertEquals(width + 16, item.width);
        // Halfway between the left edge's midpoint and the centre.
        int px = (int) ((item.mappedCorners[14] + item.mappedCorners[16]) / 2);
        int py = (int) ((item.mappedCorners[15] + item.mappedCorners[17]) / 2);
        // The left half of the photo is red, so this point is red before the flip.
        assertEquals(Color.RED, render(view).getPixel(px, py));

        // A drag by (0, 0) only selects the item, so the flip button acts on it.
        drag(view, item, 0, 0);
        activity.findViewById(R.id.btn_free_flip_pic).performClick();
        // Mirroring brings the blue right half to the same point.
        assertEquals(Color.BLUE, render(view).getPixel(px, py));
    }

    @Test
    public void addedPhotosStopAtTheNineThatFreeLayoutsHold() throws Exception {
        CollageActivity activity = threePhotos();
        activity.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(new File(GridCollageTest.photo(Color.YELLOW, "fd"))));
        for (int i = 0; i < 6; i++) {
            // Six copies of the first item make seven photos; with the three already shown that
            // would be ten, but the collage holds nine.
            clip.addItem(clip.getItemAt(0));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        GridCollageTest.awaitCollage(activity);
        assertEquals(9, activity.photos.length);
        assertEquals(9, activity.getPhotoView().getPicItems().size());
    }

    @Test
    public void stickerIsAddedSelectedMovesAndSurvivesARebuild() throws Exception {
        CollageActivity activity = threePhotos();
        PhotoView view = activity.getPhotoView();
        // The sticker panel opened with argument 18 shows its choices as children of
        // sticker_panel; the first one is clicked.
        activity.openStickers(18);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) activity.findViewById(R.id.sticker_panel)).getChildAt(0).performClick();

        CollageItem sticker = view.getSelectedItem();
        assertTrue(sticker instanceof StickerItem);
        assertEquals(4, view.getItems().size());
        // The added sticker is selected, and its centre shows rgb(229, 57, 53).
        assertEquals(Color.rgb(229, 57, 53), render(view).getPixel((int) sticker.mappedCorners[16], (int) sticker.mappedCorners[17]));
        float x = sticker.translateX;
        drag(view, sticker, -40, 0);
        assertEquals(x - 40, sticker.translateX, 0.01f);

        activity.refreshCollage(false, false);
        GridCollageTest.awaitCollage(activity);
        // After a rebuild the same sticker object is still an item beside the three photos, and
        // the photos are laid out again with a non-zero width.
        assertEquals(4, view.getItems().size());
        assertTrue(view.getItems().contains(sticker));
        assertEquals(3, view.getPicItems().size());
        assertNotEquals(0, view.getPicItems().get(0).width);
    }

    @Test
    public void aSecondBuildOfTheSameLayoutLoadsEachPhotoOnce() throws Exception {
        CollageActivity activity = threePhotos();
        // Marked busy by hand so the wait holds until the direct second build finishes.
        activity.busy = true;
        activity.collageLayout.buildLayout();
        GridCollageTest.awaitCollage(activity);
        Field entries = FreeCollageLayout.class.getDeclaredField("itemBitmaps");
        entries.setAccessible(true);
        // itemBitmaps, read by reflection, must hold three entries after the second build, one per
        // photo.
        assertEquals(3, ((List<?>) entries.get(activity.collageLayout)).size());
        assertEquals(3, activity.getPhotoView().getPicItems().size());
    }
}
