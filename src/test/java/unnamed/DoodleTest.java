/*
 * Drives the doodle layer of a collage screen under Robolectric with native graphics. Each test
 * starts a free collage or a single photo from one grey photo, clicks toolbar buttons by id and
 * idles the main looper, then feeds synthetic down-move-up strokes and reads the layer's stroke,
 * current-session and redo lists. The stroke helper returns the newest stroke, or null when the
 * layer holds none, so a null or unchanged list shows that touches drew nothing. Panels are found
 * by fragment tag, and isCanEdit tells whether the layer takes touches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fendaro.base.common.Constants;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleTest {

    /**
     * Set by start; every test calls start before any other helper, since all of them read these
     * two fields.
     */
    private CollageActivity activity;
    private DoodleView layer;

    /** A free collage (mode 1, whose bottom bar has the draw button) or a single photo (mode 5). */
    private void start(int mode) throws Exception {
        activity = FreeCollageTest.start(mode, GridCollageTest.photo(Color.GRAY, "d"));
        layer = activity.getDoodleView();
    }

    /**
     * Idling the main looper lets posted fragment transactions and view changes land before the
     * next assertion reads them.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Doodle stroke(float x, float y) {
        return stroke(layer, x, y);
    }

    /** Down, move and up from (x, y) of the layer, given to target: the layer, or the window. */
    private Doodle stroke(View target, float x, float y) {
        // The offset stays (0, 0) when the layer itself gets the events, as its own coordinates
        // are local; for the window the layer's window position is added, so both targets hit the
        // same point of the layer.
        int[] at = new int[2];
        if (target != layer) {
            layer.getLocationInWindow(at);
        }
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        // The three events give three points, at (x, y), (x + 20, y + 10) and (x + 40, y + 20),
        // which is why a drawn stroke is expected to report a point count of 3.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 40, y + 20, 0));
        ArrayList<Doodle> list = layer.getDoodleList();
        // Null when no stroke exists at all, as before the draw button is pressed; otherwise the
        // last stroke, which may be an older one if these touches drew nothing.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Stroke widths are checked as multiples of this pixel size: 6 for the default pencil, 2 after
     * weight 1, and 15 for the eraser at weight 6.
     */
    private int unit() {
        return activity.getResources().getDimensionPixelSize(R.dimen.doodle_weight);
    }

    private void assertPanelsClosed() {
        assertFalse(activity.hasFragment("fishingxe"));
        assertFalse(activity.hasFragment("fishingxf"));
        assertFalse(layer.isCanEdit());
    }

    @Test
    public void drawButtonOpensBothPanelsAndTouchesMakeStrokes() throws Exception {
        start(1);
        View window = activity.getWindow().getDecorView();
        // Over the photo in the middle of the free collage.
        float x = layer.getWidth() / 2f, y = layer.getHeight() / 2f;
        // Before the draw button the layer does not take touches, so the window's touch over the
        // photo leaves the list empty.
        assertEquals(null, stroke(window, x, y));

        click(R.id.btn_draw);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fishingxe") instanceof DoodleFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fishingxf") instanceof DoodleTopFragment);
        assertTrue(layer.isCanEdit());

        Doodle d = stroke(window, x, y);
        assertEquals(3, d.getPointCount());
        assertEquals(6f * unit(), d.width, 0f);
        // A stroke of the open session is also held in the current list, which confirm empties
        // again.
        assertEquals(Arrays.asList(d), layer.getCurrentDoodleList());
    }

    @Test
    public void pencilTakesThePickedColourAndWeight() throws Exception {
        start(1);
        click(R.id.btn_draw);
        click(R.id.btn_color);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doodle_color_panel).getVisibility());
        // The click on view id 2096 + 5 is expected to give the pencil Constants.COLORS[5].
        click(2096 + 5);
        click(R.id.line_weight1_layout);
        Doodle d = stroke(10, 10);
        assertEquals(Constants.COLORS[5], d.color);
        assertEquals(2f * unit(), d.width, 0f);
        // A touch on the layer folds the colour panel away.
        assertEquals(View.GONE, activity.findViewById(R.id.doodle_color_panel).getVisibility());
        // Weight 6 is the eraser's only.
        click(R.id.line_weight6_layout);
        // The pencil keeps the 2-unit width it had after weight 1.
        assertEquals(2f * unit(), stroke(10, 10).width, 0f);
    }

    @Test
    public void undoAndRedoMoveTheNewestStroke() throws Exception {
        start(1);
        click(R.id.btn_draw);
        Doodle a = stroke(10, 10), b = stroke(50, 50);
        // Undo moves the newest stroke from the stroke list to the redo list; redo moves it back
        // to the end.
        click(R.id.btn_undo);
        assertEquals(Arrays.asList(a), layer.getDoodleList());
        assertEquals(Arrays.asList(b), layer.getRedoDoodleList());
        click(R.id.btn_redo);
        assertEquals(Arrays.asList(a, b), layer.getDoodleList());
        click(R.id.btn_undo);
        // A new stroke after an undo empties the redo list, so b is gone and c follows a.
        Doodle c = stroke(90, 90);
        assertTrue(layer.getRedoDoodleList().isEmpty());
        assertEquals(Arrays.asList(a, c), layer.getDoodleList());
    }

    @Test
    public void eraserDrawsClearColourAndClearAllIsUndoneAtOnce() throws Exception {
        start(1);
        click(R.id.btn_draw);
        Doodle a = stroke(10, 10);
        click(R.id.btn_eraser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_clearall).getVisibility());
        // While the eraser is chosen the weight-1 option is hidden and the clear-all button is
        // shown.
        assertEquals(View.GONE, activity.findViewById(R.id.line_weight1_layout).getVisibility());
        Doodle e = stroke(10, 10);
        // An eraser stroke carries colour 0, the fully transparent ARGB value.
        assertEquals(0, e.color);
        click(R.id.line_weight6_layout);
        assertEquals(15f * unit(), stroke(10, 10).width, 0f);

        click(R.id.btn_clearall);
        // Clear all removes all three strokes at once, and one undo brings every one back in their
        // old order, the same objects as before.
        assertTrue(layer.getDoodleList().isEmpty());
        click(R.id.btn_undo);
        assertEquals(3, layer.getDoodleList().size());
        assertSame(a, layer.getDoodleList().get(0));
        assertSame(e, layer.getDoodleList().get(1));
    }

    @Test
    public void confirmKeepsTheStrokesAndClosesThePanels() throws Exception {
        start(1);
        click(R.id.btn_draw);
        Doodle a = stroke(10, 10);
        click(R.id.confirm_doodle);
        assertPanelsClosed();
        assertEquals(Arrays.asList(a), layer.getDoodleList());
        // Confirm keeps the strokes but ends the session, so the current-session list is empty
        // again.
        assertTrue(layer.getCurrentDoodleList().isEmpty());
        // Editing is off: touches draw nothing.
        stroke(60, 60);
        assertEquals(1, layer.getDoodleList().size());
    }

    @Test
    public void cancelRestoresTheStrokesOfBeforeAndClosesThePanels() throws Exception {
        start(1);
        click(R.id.btn_draw);
        Doodle a = stroke(10, 10);
        click(R.id.confirm_doodle);
        // A second session, with the panels shut and opened again by the draw button on the way.
        click(R.id.btn_draw);
        click(R.id.btn_draw);
        click(R.id.btn_draw);
        stroke(50, 50);
        click(R.id.cancel_doodle);
        assertPanelsClosed();
        assertFalse(((android.widget.Checkable) activity.findViewById(R.id.btn_draw)).isChecked());
        // Only the stroke confirmed in the first session remains; the cancelled session's stroke
        // is dropped.
        assertEquals(Arrays.asList(a), layer.getDoodleList());
    }

    @Test
    public void strokesSurviveARebuild() throws Exception {
        start(1);
        click(R.id.btn_draw);
        Doodle a = stroke(10, 10);
        click(R.id.confirm_doodle);
        // A rebuild of the collage must not clear the doodle layer's strokes.
        activity.refreshCollage(false, false);
        GridCollageTest.awaitCollage(activity);
        assertEquals(Arrays.asList(a), layer.getDoodleList());
    }

    @Test
    public void mosaicButtonOpensTheMosaicToolbarOverTheLayer() throws Exception {
        start(5);
        click(R.id.btn_mosaic);
        // The mosaic toolbar is looked up under the same fragment tag as the doodle panel.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fishingxe") instanceof MosaicFragment);
        assertTrue(layer.isCanEdit());
        click(R.id.btn_pencil);
        // In the mosaic toolbar the pencil draws with the colour 0xFF3255B8.
        assertEquals(0xFF3255B8, stroke(10, 10).color);
    }
}
