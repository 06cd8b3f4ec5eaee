/*
 * Tests of editing a grid: choosing a template, dragging dividers, the cell actions and the bottom
 * menu. Each test starts from photos of known colours through `FreeCollageTest.start`, then drives
 * the UI the way a user would. It clicks views by id, sends touch events to the canvas at percent
 * positions, and runs the main looper after each step. Results are checked through shape
 * percentages, drawn pixels and which fragment tags are present.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.widget.LayoutImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Grid editing with four photos: layout picker, dividers, cell actions, bottom menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridEditTest {
    /**
     * Photo i gets `COLORS[i]`, so `start(count, mode)` works for a count of up to four.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private static CollageActivity start() throws Exception {
        // Four photos in mode 0 give a 2 x 2 grid, which the divider and swap tests rely on.
        return start(COLORS.length, 0);
    }

    private static CollageActivity start(int count, int mode) throws Exception {
        String[] paths = new String[count];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = GridCollageTest.photo(COLORS[i], "edit" + i);
        }
        return FreeCollageTest.start(mode, paths);
    }

    /**
     * Clicks and touches queue work on the main looper, such as fragment changes. Running it makes
     * that work visible to the checks that follow.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the canvas at (x, y) percent: down, moved to (toX, toY), up. */
    private static void drag(CollageActivity activity, float x, float y, float toX, float toY) {
        ViewGroup canvas = activity.collageLayout.mergerLayout;
        // `w` and `h` are pixels per percent, taken from the layout params rather than the
        // measured size. On an 800 px wide canvas, for example, `w` is 8, so `x` = 50 lands at 400
        // px.
        float w = canvas.getLayoutParams().width / 100f, h = canvas.getLayoutParams().height / 100f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * w, y * h, 0));
        // The move and the lift both land 2 px past the target, so even a tap sends a small move.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX * w + 2, toY * h + 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX * w + 2, toY * h + 2, 0));
        idle();
    }

    private static void tap(CollageActivity activity, float x, float y) {
        // A tap is a drag that ends where it starts, apart from the 2 px offset.
        drag(activity, x, y, x, y);
    }

    private static Bitmap drawn(View cell) {
        // The cell's size comes from its layout params, matching how the `drag` helper measures
        // the canvas.
        Bitmap bitmap = Bitmap.createBitmap(cell.getLayoutParams().width, cell.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void click(CollageActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void choosingAnotherLayoutRebuildsTheCellsOnIt() throws Exception {
        CollageActivity activity = start();
        // The default four-photo template starts with cells half the canvas wide.
        assertEquals(50f, activity.photos[0].shape.widthPercent, 0.01f);
        click(activity, R.id.btn_layout);
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.bgthumb_panel);
        // The layout panel shows one thumbnail for each template of four photos.
        assertEquals(CollageConstants.gridThumbnails[4].length, thumbs.getChildCount());

        // Thumbnails are tagged with their template index, so tag 2 is the third template.
        thumbs.findViewWithTag(2).performClick();
        GridCollageTest.awaitCollage(activity);

        // Template 3 of four photos: one wide cell on top of three.
        assertEquals(100f, activity.photos[0].shape.widthPercent, 0.01f);
        assertEquals(33.33f, activity.photos[1].shape.widthPercent, 0.01f);
        assertEquals(2, CollageSettings.getInstance().getLayoutIndex());
        // Only the chosen thumbnail is checked. The one for template 0, which was in use before,
        // loses its mark.
        assertTrue(((LayoutImageView) thumbs.findViewWithTag(2).findViewById(R.id.bgthumb)).isChecked());
        assertFalse(((LayoutImageView) thumbs.findViewWithTag(0).findViewById(R.id.bgthumb)).isChecked());
        GridCollageTest.assertCellsShow(activity, COLORS);
    }

    @Test
    public void withOnePhotoTheNoMaskItemAndAThumbTakeTheMarkInTurn() throws Exception {
        CollageActivity activity = start(1, 0);
        click(activity, R.id.btn_layout);
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.bgthumb_panel);
        // The item tagged "mZ1j" has its own selection marker, which is shown at first with one
        // photo.
        View noMaskMarker = thumbs.findViewWithTag("mZ1j").findViewById(R.id.gridselected);
        assertEquals(View.VISIBLE, noMaskMarker.getVisibility());

        thumbs.findViewWithTag(1).performClick();
        GridCollageTest.awaitCollage(activity);
        assertEquals(View.GONE, noMaskMarker.getVisibility());
        assertTrue(((LayoutImageView) thumbs.findViewWithTag(1).findViewById(R.id.bgthumb)).isChecked());

        thumbs.findViewWithTag("mZ1j").performClick();
        GridCollageTest.awaitCollage(activity);
        assertEquals(View.VISIBLE, noMaskMarker.getVisibility());
        assertFalse(((LayoutImageView) thumbs.findViewWithTag(1).findViewById(R.id.bgthumb)).isChecked());
    }

    @Test
    public void draggingADividerResizesItsNeighboursAndRefusesTooSmallCells() throws Exception {
        CollageActivity activity = start();
        // 2 x 2: two vertical and two horizontal half lines, split where the four cells meet.
        assertEquals(4, activity.handles.size());
        View left = activity.collageLayout.mergerLayout.findViewById(1);
        View right = activity.collageLayout.mergerLayout.findViewById(2);
        int leftWidth = left.getLayoutParams().width;

        // The drag grabs the vertical divider halfway down the top row (50, 25) and moves it to 60
        // %.
        drag(activity, 50, 25, 60, 25);
        assertEquals(60f, activity.photos[0].shape.widthPercent, 0.5f);
        assertEquals(40f, activity.photos[1].shape.widthPercent, 0.5f);
        // The right cell's left edge follows the divider, so it is now at 60 %.
        assertEquals(60f, activity.photos[1].shape.leftPercent, 0.5f);
        // The lower row keeps its own divider.
        assertEquals(50f, activity.photos[2].shape.widthPercent, 0.01f);
        assertTrue(left.getLayoutParams().width > leftWidth);
        assertTrue(right.getLayoutParams().width < leftWidth);

        // Too far: the right cell would be 2 % wide.
        drag(activity, 60, 25, 98, 25);
        assertEquals(60f, activity.photos[0].shape.widthPercent, 0.5f);
        assertEquals(40f, activity.photos[1].shape.widthPercent, 0.5f);

        // The row divider is whole again after the drag: one handle moves all four cells.
        drag(activity, 50, 50, 50, 30);
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 2 ? 30f : 70f, activity.photos[i].shape.heightPercent, 0.5f);
        }
        // The tap selects the top-left cell before the screen is saved to an image, so the picture
        // shows a selected cell.
        tap(activity, 25, 15);
        screenshot(activity, "grid-edit.png");

        // A handle let go of leaves the shared handle picture to the others.
        ImageHandle gone = activity.handles.get(0);
        // After one handle is recycled, a new handle of the same mode must still get a usable
        // bitmap.
        gone.recycle();
        ImageHandle next = new ImageHandle(activity, gone.mode);
        assertTrue(next.bitmap != null && !next.bitmap.isRecycled());
    }

    @Test
    public void swapExchangesThePhotosOfTwoCells() throws Exception {
        CollageActivity activity = start();
        // Tapping the top-left cell selects position 1, which matches the cell's view id, and
        // opens the "fishingxh" panel.
        tap(activity, 25, 25);
        assertEquals(1, activity.selectedPosition);
        assertTrue(activity.hasFragment("fishingxh"));

        click(activity, R.id.btn_swap);
        assertTrue(activity.swapMode);
        // Back leaves swap mode first, with the cell panel still shown.
        activity.onBackPressed();
        idle();
        assertFalse(activity.swapMode);
        assertEquals(View.GONE, activity.findViewById(R.id.swap_tip).getVisibility());
        assertTrue(activity.hasFragment("fishingxh"));
        click(activity, R.id.btn_swap);
        // The photo's own opacity and turn go with it.
        activity.photos[0].opacity = 40;
        activity.photos[0].pageRotation = 90;
        // Tapping the bottom-right cell ends the swap, so photos 0 and 3 trade places. The
        // expected colours become yellow, green, blue, red.
        tap(activity, 75, 75);
        idle();

        assertFalse(activity.swapMode);
        GridCollageTest.assertCellsShow(activity, COLORS[3], COLORS[1], COLORS[2], COLORS[0]);
        assertEquals(40, activity.photos[3].opacity);
        assertEquals(90, activity.photos[3].pageRotation);
    }

    @Test
    public void rotateFlipAndDeleteChangeWhatTheCellsDraw() throws Exception {
        CollageActivity activity = start();
        // Photo 0 is half red, half white, so turning or mirroring it shows.
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(halves).drawRect(0, 0, 200, 300, red);
        ShapeImageView cell = (ShapeImageView) activity.collageLayout.mergerLayout.findViewById(1);
        // `setBitmap` replaces what cell 1 draws, before it is selected by the tap.
        cell.setBitmap(halves);
        tap(activity, 25, 25);

        Bitmap before = drawn(cell);
        click(activity, R.id.btn_fliph);
        Bitmap flipped = drawn(cell);
        assertFalse(before.sameAs(flipped));
        // The pixel 5 px from the left edge before the flip must equal the pixel 5 px from the
        // right edge after it, as a horizontal mirror implies.
        assertEquals(before.getPixel(5, flipped.getHeight() / 2), flipped.getPixel(flipped.getWidth() - 5, flipped.getHeight() / 2));

        click(activity, R.id.btn_rotate);
        // One press of rotate turns the cell's photo by 90 degrees.
        assertEquals(90, cell.item.rotationDegrees);
        Bitmap turned = drawn(cell);
        assertFalse(flipped.sameAs(turned));

        // Fit: the photo's transform is reset and the whole photo fits inside the cell.
        click(activity, R.id.btn_grid_fitpic);
        // Fit clears the turn and scale set above, so the drawing differs again from the turned
        // one.
        assertTrue(cell.fitInside);
        assertEquals(0, cell.item.rotationDegrees);
        assertEquals(1, cell.item.scaleX);
        assertFalse(turned.sameAs(drawn(cell)));

        // Delete asks for confirmation first. Pressing the positive button removes the selected
        // photo 0 and rebuilds with three photos.
        click(activity, R.id.btn_grid_deletepic);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        GridCollageTest.awaitCollage(activity);

        assertEquals(3, activity.photos.length);
        // With three photos there is no view with id 4, and the remaining photos keep their order:
        // green, blue, yellow.
        assertNull(activity.collageLayout.mergerLayout.findViewById(4));
        GridCollageTest.assertCellsShow(activity, COLORS[1], COLORS[2], COLORS[3]);
        // After the delete, the bottom menu ("fishingxd") is shown again in place of the cell
        // panel.
        assertTrue(activity.hasFragment("fishingxd"));
    }

    @Test
    public void bottomMenuButtonsOpenTheirPanelAndCloseTheOthers() throws Exception {
        CollageActivity activity = start();
        // Each menu button opens its own panel in place of the one shown. Pressing the same button
        // again closes its panel.
        click(activity, R.id.btn_border);
        assertTrue(activity.hasFragment("fishingxc"));
        click(activity, R.id.btn_ratio);
        assertTrue(activity.hasFragment("fishingxm"));
        assertFalse(activity.hasFragment("fishingxc"));
        click(activity, R.id.btn_layout);
        assertTrue(activity.hasFragment("fishingxk"));
        assertFalse(activity.hasFragment("fishingxm"));
        click(activity, R.id.btn_layout);
        assertFalse(activity.hasFragment("fishingxk"));

        // More > Filter with several photos: the edit tip, whose close button brings the menu back.
        click(activity, R.id.btn_add_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        idle();
        assertTrue(activity.hasFragment("fishingxi"));
        click(activity, R.id.btn_hide_tip);
        assertFalse(activity.hasFragment("fishingxi"));
        assertTrue(activity.hasFragment("fishingxd"));

        // Where the GPU filters run (OpenGL ES 2.0), Filter edits all the photos at once.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is how `ConfigurationInfo` encodes OpenGL ES 2.0, with the major version in the
        // upper 16 bits.
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // A new bottom menu is put in place before clicking again, so the check runs on a menu
        // created after the device reports ES 2.0.
        activity.replaceFragment(R.id.fragment_bottom, new BottomMenuFragment(), "fishingxd");
        idle();
        click(activity, R.id.btn_add_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        idle();
        assertFalse(activity.hasFragment("fishingxi"));
        assertTrue(activity.hasFragment(FilterProcessFragment.TAG));
    }

    @Test
    public void addIsRefusedAtTwentyGridPhotosWithAToastNamingTwenty() throws Exception {
        String[] paths = new String[20];
        // Twenty copies of one file fill the grid up to its limit.
        Arrays.fill(paths, GridCollageTest.photo(COLORS[0], "twenty"));
        CollageActivity activity = FreeCollageTest.start(0, paths);
        click(activity, R.id.btn_add_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        // No picker is started for a 21st photo. The refusal shows only as a toast.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(String.format(activity.getString(R.string.no_more_than_x), 20), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singlePhotoModeHasItsOwnRowWhoseBlurButtonToggles() throws Exception {
        // One photo in layout mode 5 shows a separate button row that has no layout button.
        CollageActivity activity = start(1, 5);
        assertNull(activity.findViewById(R.id.btn_layout));
        click(activity, R.id.btn_blur);
        assertTrue(activity.hasFragment("fishingxb"));
        // Opening the blur panel sets background type 2.
        assertEquals(2, CollageSettings.getInstance().getBackgroundType());
        click(activity, R.id.btn_blur);
        assertFalse(activity.hasFragment("fishingxb"));
        // The sticker button toggles its panel, which closes when another panel opens.
        click(activity, R.id.btn_sticker);
        click(activity, R.id.btn_sticker);
        assertFalse(activity.hasFragment(CollageActivity.TAG_STICKERS));
        assertFalse(((android.widget.Checkable) activity.findViewById(R.id.btn_sticker)).isChecked());
        click(activity, R.id.btn_sticker);
        assertTrue(activity.hasFragment(CollageActivity.TAG_STICKERS));
        // Opening the fit panel closes the sticker panel that was open.
        click(activity, R.id.btn_insta_fit);
        assertTrue(activity.hasFragment(InstaFitFragment.TAG));
        assertFalse(activity.hasFragment(CollageActivity.TAG_STICKERS));

        // Fitted in the cell panel, the photo stays fitted when the collage is rebuilt in fit mode (1).
        tap(activity, 50, 50);
        click(activity, R.id.btn_grid_fitpic);
        // The grid mode is set to 1 before the rebuild, and the fit chosen in the cell panel must
        // survive the rebuild.
        CollageSettings.getInstance().setGridMode(1);
        activity.refreshCollage(false, false);
        GridCollageTest.awaitCollage(activity);
        assertTrue(((ShapeImageView) activity.collageLayout.mergerLayout.findViewById(1)).fitInside);
    }

    /**
     * The whole window is drawn into a PNG under a "target" folder relative to the working
     * directory. The folder is created if needed.
     */
    private static void screenshot(CollageActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
