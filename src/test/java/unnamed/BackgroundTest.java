/*
 * Robolectric tests that open CollageActivity with generated solid-colour photos, click
 * bottom-menu buttons and drag seek bars, then check CollageSettings, saved preferences and the
 * pixels that the canvas and background view draw. Each test starts with the CollageSettings and
 * PrefsStore singletons cleared. After any change that rebuilds the collage, a test waits with
 * GridCollageTest.awaitCollage before it measures anything. Helpers render a view at its
 * layout-param size, count photo pixels on a sampling grid, and read the canvas ratio and visible
 * height, so a ratio, spacing or corner change becomes a number the test can compare.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fendaro.base.common.ColorPalette;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Borders, ratio, insta-fit, backgrounds and blur, driven through the panels as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /** Drops the collage settings and the cached preferences that an earlier test left. */
    @Before
    public void freshSettings() throws Exception {
        // Both fields are static and outlive a test's application; nulling them keeps one test's
        // border, ratio or background out of the next.
        for (java.lang.reflect.Field field : new java.lang.reflect.Field[]{
                CollageSettings.class.getDeclaredField("instance"), PrefsStore.class.getDeclaredField("prefs")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private CollageActivity start(int mode, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra(CollageActivity.EXTRA_PHOTOS, paths).putExtra(CollageActivity.EXTRA_MODE, mode);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        GridCollageTest.awaitCollage(activity);
        return activity;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(CollageActivity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        // Idling after the click runs whatever the click posted to the main looper, such as
        // fragment transactions, before the test looks.
        view.performClick();
        idle();
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the layout-param size, not the measured one, so these params must be
        // exact pixel values for createBitmap to accept them.
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height,
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the drawn canvas that show a photo (the given colours). */
    private static int photoPixels(CollageActivity activity, int... colors) {
        ViewGroup canvas = activity.collageLayout.canvasLayout;
        // Measuring and laying out at exactly the layout-param size gives the canvas and its cells
        // real bounds before drawing, so spacing or corner changes actually move pixels.
        canvas.measure(View.MeasureSpec.makeMeasureSpec(canvas.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, canvas.getLayoutParams().width, canvas.getLayoutParams().height);
        Bitmap drawn = draw(canvas);
        int count = 0;
        // Stepping by 2 in both axes samples a quarter of the pixels; only exact colour matches
        // count, so anti-aliased edge pixels are left out.
        for (int y = 0; y < drawn.getHeight(); y += 2) {
            for (int x = 0; x < drawn.getWidth(); x += 2) {
                for (int c : colors) {
                    if (drawn.getPixel(x, y) == c) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** A press and release at a fraction of the bar's width: start, change and stop tracking. */
    private static void slide(SeekBar bar, float fraction) {
        // x is the fraction of the track between the paddings: 1 lands at the right end of the
        // track and 0.5 in its middle.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The three events are 10 ms apart at one point, and the idle afterwards runs whatever the
        // stop handler posts.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The background view alone, as it is drawn behind the cells. */
    private static Bitmap background(CollageActivity activity) {
        CollageLayoutBase layout = activity.collageLayout;
        // Only backgroundView draws into a canvas-sized bitmap, so the cells cannot cover the
        // pixels read from it.
        Bitmap bitmap = Bitmap.createBitmap(layout.canvasWidth, layout.canvasHeight, Bitmap.Config.ARGB_8888);
        layout.backgroundView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void gridPanelsOpenFromTheirBottomMenuButtons() throws Exception {
        CollageActivity activity = start(0, GridCollageTest.photo(Color.RED, "a"), GridCollageTest.photo(Color.BLUE, "b"));
        click(activity, R.id.btn_border);
        // Each bottom button opens its panel as a fragment found by its tag, and opening the ratio
        // panel removes the border panel.
        assertTrue(activity.hasFragment("fishingxc"));
        click(activity, R.id.btn_ratio);
        assertTrue(activity.hasFragment("fishingxm"));
        assertTrue("one popup at a time", !activity.hasFragment("fishingxc"));
        click(activity, R.id.btn_background);
        assertTrue(activity.hasFragment("fishingx8"));
    }

    @Test
    public void borderSlidersChangeSpacingAndCornersOfTheDrawnCanvasAndAreKept() throws Exception {
        CollageActivity activity = start(0, GridCollageTest.photo(Color.RED, "a"), GridCollageTest.photo(Color.BLUE, "b"));
        click(activity, R.id.btn_border);
        // Baseline count of red and blue samples, taken with the border panel open and the default
        // settings.
        int before = photoPixels(activity, Color.RED, Color.BLUE);

        slide((SeekBar) activity.findViewById(R.id.inner_seek_bar), 1f);
        float inner = CollageSettings.getInstance().getMarginWidth();
        // Sliding the inner bar to its end sets the margin to half of getMaxBorder, within half a
        // unit.
        assertEquals(CollageSettings.getInstance().getMaxBorder() / 2f, inner, 0.5f);
        int spaced = photoPixels(activity, Color.RED, Color.BLUE);
        assertTrue("wider spacing shows less photo: " + before + " -> " + spaced, spaced < before);

        slide((SeekBar) activity.findViewById(R.id.outer_seek_bar), 0.5f);
        assertEquals(1.5f, CollageSettings.getInstance().getBorderWidth(), 0.5f);

        slide((SeekBar) activity.findViewById(R.id.corner_seek_bar), 1f);
        assertTrue(CollageSettings.getInstance().getCornerRadius() > 0);
        int rounded = photoPixels(activity, Color.RED, Color.BLUE);
        assertTrue("rounder corners show less photo: " + spaced + " -> " + rounded, rounded < spaced);
        // All four corners of a cell round alike: just inside each, no photo is drawn.
        View cell = activity.collageLayout.mergerLayout.findViewById(1);
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        // Offsets 2 and size minus 3 lie two pixels inside each edge of the cell bitmap.
        for (int[] corner : new int[][]{{2, 2}, {drawn.getWidth() - 3, 2}, {2, drawn.getHeight() - 3},
                {drawn.getWidth() - 3, drawn.getHeight() - 3}}) {
            assertEquals("corner " + corner[0] + "," + corner[1], 0, Color.alpha(drawn.getPixel(corner[0], corner[1])));
        }

        // Each release keeps the value in the activity's preferences, where the next build reads it.
        assertEquals(inner, activity.getPreferences(Activity.MODE_PRIVATE).getFloat("00xNH0oR", -1f), 0.001f);
        assertEquals(CollageSettings.getInstance().getCornerRadius(),
                activity.getPreferences(Activity.MODE_PRIVATE).getFloat("ZYTE4Nms", -1f), 0.001f);
    }

    @Test
    public void aRatioChoiceResizesTheCanvasToThatRatio() throws Exception {
        CollageActivity activity = start(0, GridCollageTest.photo(Color.RED, "a"), GridCollageTest.photo(Color.BLUE, "b"));
        click(activity, R.id.btn_ratio);
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.proportionthumb_panel);
        assertEquals("FULL is offered in free mode only", View.GONE, thumbs.getChildAt(0).getVisibility());
        // Child 6 of the thumbnail row is the 9:16 choice, and 6 is also the index that
        // getProportionIndex reports afterwards.
        View tall = thumbs.getChildAt(6);
        assertEquals("9:16", ((android.widget.TextView) tall).getText().toString());
        tall.performClick();
        // A ratio click rebuilds the collage, so the test waits before reading any size.
        GridCollageTest.awaitCollage(activity);

        // 9 / 16 is 0.5625; the 0.02 tolerance allows the canvas to be rounded to whole pixels.
        assertEquals(9f / 16f, canvasRatio(activity), 0.02f);
        assertEquals(6, CollageSettings.getInstance().getProportionIndex());
        assertShownWhole(activity);
    }

    /** The canvas is drawn whole between the title bar and the bottom bar or panel. */
    private static void assertShownWhole(CollageActivity activity) {
        idle();
        View canvas = activity.collageLayout.canvasLayout;
        Rect shown = new Rect();
        canvas.getGlobalVisibleRect(shown);
        // getGlobalVisibleRect clips to the visible area, so a height equal to the layout height
        // means neither bar covers any row of the canvas.
        assertEquals(canvas.getLayoutParams().height, shown.height());
    }

    @Test
    public void aColourAPatternAndAPhotoEachBecomeTheBackground() throws Exception {
        CollageActivity activity = start(0, GridCollageTest.photo(Color.RED, "a"), GridCollageTest.photo(Color.BLUE, "b"));
        click(activity, R.id.btn_background);

        // Background buttons use ids offset from 1080 for colours and 2048 for patterns; 1080 + 6
        // selects ColorPalette.colors[6], as the assertions check.
        click(activity, 1080 + 6);
        assertEquals(ColorPalette.colors[6], background(activity).getPixel(3, 3));
        // For a plain-colour background, getBorderSize holds the chosen colour value itself.
        assertEquals(ColorPalette.colors[6], CollageSettings.getInstance().getBorderSize());

        click(activity, 2048 + 2);
        assertEquals(0xFFBBDEFB, background(activity).getPixel(3, 3));
        assertEquals(-20, CollageSettings.getInstance().getBorderSize());

        click(activity, R.id.btn_custom_bg);
        // The custom button starts a GET_CONTENT request for a result; sending back the file URI
        // of a green photo completes that request the way a pick would.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri picked = Uri.fromFile(new File(GridCollageTest.photo(Color.GREEN, "bg")));
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        GridCollageTest.awaitCollage(activity);
        assertEquals(3, CollageSettings.getInstance().getBackgroundType());
        assertEquals(Color.GREEN, background(activity).getPixel(3, 3));
    }

    @Test
    public void aPatternRowOutsideTheTableFallsBackToTheFirstPickableTile() {
        // The view is drawn on its own, without an activity, which is enough to see which tile
        // applyShape settles on.
        TiledBackgroundView view = new TiledBackgroundView(RuntimeEnvironment.getApplication(), 60, 60);
        view.applyShape(true, 0, -20, 9, 3);
        Bitmap drawn = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(0xFFFFCDD2, drawn.getPixel(30, 30));
    }

    private static float canvasRatio(CollageActivity activity) {
        ViewGroup.LayoutParams size = activity.collageLayout.canvasLayout.getLayoutParams();
        // Width over height of the layout params; for example, 1080 by 1920 gives 0.5625 for 9:16.
        return size.width / (float) size.height;
    }

    @Test
    public void instaFitTakesThePhotosRatioAndAColourBringsTheChosenRatioBack() throws Exception {
        CollageActivity activity = start(5, GridCollageTest.photo(Color.RED, "wide"));
        click(activity, R.id.btn_insta_fit);
        assertTrue(activity.hasFragment(InstaFitFragment.TAG));
        // The fit toggle and the colour buttons are found through the view of the fragment tagged
        // for the background panel.
        View colours = activity.getSupportFragmentManager().findFragmentByTag("fishingx8").getView();
        View ratioTab = activity.findViewById(R.id.ratio);

        colours.findViewById(R.id.btn_insta_fit).performClick();
        GridCollageTest.awaitCollage(activity);
        // Fit takes the 4:3 ratio this test expects from the photo, and while fit is on the ratio
        // tab is disabled.
        assertEquals(4f / 3f, canvasRatio(activity), 0.02f);
        assertTrue("ratio tab locked while fit", !ratioTab.isEnabled());

        // Picking a colour turns fit off: the canvas returns to 1:1 and the ratio tab is enabled
        // again.
        colours.findViewById(1080 + 6).performClick();
        GridCollageTest.awaitCollage(activity);
        assertEquals(1f, canvasRatio(activity), 0.02f);
        assertTrue(ratioTab.isEnabled());
        assertEquals(ColorPalette.colors[6], background(activity).getPixel(3, 3));

        // Once fit is off, a ratio choice works again, and the taller 9:16 canvas must still fit
        // between the bars.
        click(activity, R.id.ratio);
        ((ViewGroup) activity.findViewById(R.id.proportionthumb_panel)).getChildAt(6).performClick();
        GridCollageTest.awaitCollage(activity);
        assertEquals(9f / 16f, canvasRatio(activity), 0.02f);
        assertShownWhole(activity);
    }

    @Test
    public void aColourAfterFitOnAndOffLeavesFitOff() throws Exception {
        CollageActivity activity = start(5, GridCollageTest.photo(Color.RED, "wide"));
        click(activity, R.id.btn_insta_fit);
        View colours = activity.getSupportFragmentManager().findFragmentByTag("fishingx8").getView();
        // Two clicks turn fit on and then off, with a rebuild after each.
        for (int i = 0; i < 2; i++) {
            colours.findViewById(R.id.btn_insta_fit).performClick();
            GridCollageTest.awaitCollage(activity);
        }
        assertEquals(1f, canvasRatio(activity), 0.02f);

        // With fit already off, a colour must not turn it back on, so the ratio stays 1:1.
        colours.findViewById(1080 + 6).performClick();
        GridCollageTest.awaitCollage(activity);
        assertEquals(1f, canvasRatio(activity), 0.02f);
        assertEquals(ColorPalette.colors[6], background(activity).getPixel(3, 3));
    }

    @Test
    public void blurPutsTheBlurredPhotoBehindTheCellAndTheToggleTakesItAway() throws Exception {
        // Left half red, right half blue: blurred, the middle mixes both.
        CollageActivity activity = start(5, FreeCollageTest.halves());
        click(activity, R.id.btn_blur);
        assertTrue(activity.hasFragment("fishingxb"));
        // The panel takes its own height above the menu: the canvas stays in view.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.grid_bottomBtn_height),
                activity.findViewById(R.id.fragment_popup).getHeight());
        Bitmap blurred = background(activity);
        int middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // The blurred image arrives later than the click; the loop polls every 10 ms, up to 3000
        // times (30 s), while the middle still reads white, the unblurred colour.
        for (int i = 0; i < 3000 && middle == Color.WHITE; i++) {
            Thread.sleep(10);
            idle();
            blurred = background(activity);
            middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        }
        assertEquals(2, CollageSettings.getInstance().getBackgroundType());
        // Red and blue both above 20 in the middle show that the two halves were mixed, not one
        // half copied.
        assertTrue("not a mix: " + Integer.toHexString(middle), Color.red(middle) > 20 && Color.blue(middle) > 20);

        // Turning the switch off changes the background type away from blur and brings back the
        // white background.
        click(activity, R.id.switchBlurLayout);
        assertNotEquals(2, CollageSettings.getInstance().getBackgroundType());
        assertEquals(Color.WHITE, background(activity).getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
    }
}
