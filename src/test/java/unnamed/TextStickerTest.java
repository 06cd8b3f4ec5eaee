/*
 * Robolectric tests, rendered with native graphics, that drive TextSticker on its own and through
 * CollageActivity's text dialog, text toolbar tabs, touch gestures and size slider. Most tests
 * begin with typedText, which starts a one-photo free collage, types two lines into the text
 * dialog and confirms, leaving the new sticker as the PhotoView's selected item. Drawing is
 * checked by rendering the sticker into a fresh transparent bitmap and comparing whole bitmaps
 * before and after each change. Clicks that post work are followed by idle so dialogs and fragment
 * transactions finish before the next assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fendaro.base.common.Constants;
import com.fendaro.base.hlistview.HListView;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    /**
     * Runs every task queued on the paused main looper; without it, dialogs opened and fragments
     * shown by a click would not exist yet when the test looks for them.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText in child order, or null
     * if the tree holds none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sticker as it draws itself on a transparent canvas of the view's size. */
    private static Bitmap look(PhotoView view, TextSticker sticker) {
        // A new ARGB_8888 bitmap starts fully transparent, so comparing it with an equally sized
        // fresh bitmap shows whether the sticker drew any pixel at all.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Free collage of one photo, text button, "Hello / Hi" typed and confirmed. */
    private static CollageActivity typedText() throws Exception {
        // One gray photo, so the only sticker the text flow adds is the selected item the callers
        // read back.
        CollageActivity activity = FreeCollageTest.start(1, GridCollageTest.photo(Color.GRAY, "t"));
        activity.findViewById(R.id.btn_text).performClick();
        idle();
        assertTrue(activity.textDialog.isShowing());
        // The newline makes the sticker lay out two lines of text.
        findEdit(activity.textDialog.getWindow().getDecorView()).setText("Hello\nHi");
        activity.textDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    /** An editable sticker on a 600 x 800 canvas, 50 px in from the left. */
    private static TextSticker editable() {
        // Built without a view, with the application context and the third argument true, which
        // these tests treat as the editable variant.
        TextSticker sticker = new TextSticker(RuntimeEnvironment.getApplication(), "Hi", true);
        sticker.setCanvasSize(600, 800);
        sticker.refreshLayout();
        sticker.translate(50, 300);
        return sticker;
    }

    @Test
    public void typingIntoAnEditableStickerKeepsItWhereItIs() {
        TextSticker sticker = editable();
        // Records index 16 of mappedCorners before the text grows; after two successive edits that
        // value must stay within half a pixel.
        float x = sticker.mappedCorners[16];
        sticker.setText("Hi there");
        sticker.setText("Hi there!");
        assertEquals(x, sticker.mappedCorners[16], 0.5f);
    }

    @Test
    public void aCopyOfAnEditableStickerDrawsItsOutlineAndTakesNewText() {
        TextSticker sticker = editable();
        sticker.setStrokeColor(Color.RED);
        // The copy gets the red stroke of the original, so an empty drawing or a copy that ignores
        // setText fails below.
        TextSticker copy = (TextSticker) sticker.duplicate(sticker.context);
        Bitmap drawn = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        copy.draw(new Canvas(drawn));
        assertFalse(drawn.sameAs(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
        copy.setText("Bye");
        assertEquals("Bye", copy.getText());
    }

    @Test
    public void addedTextIsTypedSelectedAndDrawn() throws Exception {
        CollageActivity activity = typedText();
        PhotoView view = activity.getPhotoView();
        TextSticker sticker = (TextSticker) view.getSelectedItem();
        assertEquals("Hello\nHi", sticker.getText());
        assertFalse(sticker.isLocked());
        // Confirming the dialog must also leave the doodle view visible and the text toolbar
        // fragment attached.
        assertEquals(View.VISIBLE, activity.getDoodleView().getVisibility());
        assertTrue(activity.hasFragment(CollageActivity.TAG_TEXT_TOOLBAR));
        Bitmap drawn = look(view, sticker);
        assertFalse(drawn.sameAs(Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888)));

        // Edit opens input again on the same sticker; OK on the toolbar closes it.
        activity.findViewById(R.id.textEdit).performClick();
        // While the edit dialog is open the sticker is locked; cancelling with the negative button
        // must unlock it again.
        assertTrue(sticker.isLocked());
        activity.textDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(sticker.isLocked());
        // OK clears the selection, removes the text toolbar and attaches the fragment tagged
        // "fishingxd".
        activity.findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals(null, view.getSelectedItem());
        assertFalse(activity.hasFragment(CollageActivity.TAG_TEXT_TOOLBAR));
        assertTrue(activity.hasFragment("fishingxd"));
    }

    @Test
    public void toolbarTabsChangeWhatTheTextDraws() throws Exception {
        CollageActivity activity = typedText();
        PhotoView view = activity.getPhotoView();
        TextSticker sticker = (TextSticker) view.getSelectedItem();
        // Chooses whichever of the first two palette colours differs from the current text colour,
        // so the click really changes it: if the text already uses COLORS[0], pick is 1 and id
        // 10001 is clicked.
        int pick = Constants.COLORS[0] == sticker.getTextColor() ? 1 : 0;

        Bitmap before = look(view, sticker);
        activity.findViewById(10000 + pick).performClick();
        assertEquals(Constants.COLORS[pick], sticker.getTextColor());
        Bitmap after = look(view, sticker);
        assertFalse("colour", after.sameAs(before));

        activity.findViewById(R.id.textBorder).performClick();
        idle();
        before = after;
        // The border tab reuses the 10000-based ids; the other of the two colours is picked, and
        // the assertion expects it as the stroke colour.
        activity.findViewById(10000 + 1 - pick).performClick();
        assertEquals(Constants.COLORS[1 - pick], sticker.getStrokeColor());
        after = look(view, sticker);
        assertFalse("stroke", after.sameAs(before));

        activity.findViewById(R.id.textShadow).performClick();
        idle();
        before = after;
        // In the shadow tab, the button with id 10002 must turn the shadow on and change the
        // drawing.
        activity.findViewById(10000 + 2).performClick();
        assertTrue(sticker.isShadowEnabled());
        after = look(view, sticker);
        assertFalse("shadow", after.sameAs(before));

        activity.findViewById(R.id.textFont).performClick();
        idle();
        before = after;
        HListView fonts = (HListView) activity.findViewById(R.id.edit_font_list);
        // Position 1 and id 1 select the second font, which getFontIndex must then report.
        fonts.performItemClick(fonts.getItemView(1), 1, 1);
        assertEquals(1, sticker.getFontIndex());
        after = look(view, sticker);
        assertFalse("font", after.sameAs(before));

        activity.findViewById(R.id.textAlign).performClick();
        idle();
        before = after;
        activity.findViewById(R.id.btn_right_align).performClick();
        assertSame(Layout.Alignment.ALIGN_OPPOSITE, sticker.getAlignment());
        after = look(view, sticker);
        assertFalse("alignment", after.sameAs(before));

        activity.findViewById(R.id.textBg).performClick();
        idle();
        before = after;
        // Background swatches use ids from 1080; id 1082 is expected to map to
        // ColorPalette.colors[2].
        activity.findViewById(1080 + 2).performClick();
        assertEquals(com.fendaro.base.common.ColorPalette.colors[2], sticker.getBgColor());
        after = look(view, sticker);
        assertFalse("background", after.sameAs(before));
    }

    @Test
    public void textMovesAndScalesByTouch() throws Exception {
        CollageActivity activity = typedText();
        PhotoView view = activity.getPhotoView();
        TextSticker sticker = (TextSticker) view.getSelectedItem();
        // Position, scale and scaled width are captured so drag and pinch can be checked as
        // relative changes.
        float x = sticker.translateX, scale = sticker.scale, wide = sticker.getScaledWidth();
        FreeCollageTest.drag(view, sticker, 25, 15);
        assertEquals(x + 25, sticker.translateX, 0.01f);
        FreeCollageTest.pinch(view, sticker);
        // The pinch helper is expected to double both scale and scaled width.
        assertEquals(scale * 2, sticker.scale, 0.01f);
        assertEquals(wide * 2, sticker.getScaledWidth(), 0.01f);

        // Dragged off the canvas, it snaps back to where it left it, still partly on the canvas.
        float cx = sticker.mappedCorners[16], cy = sticker.mappedCorners[17], x2 = cx;
        FreeCollageTest.touch(view, android.view.MotionEvent.ACTION_DOWN, cx, cy);
        // Moves the pointer left in 16 px steps, rendering each step, until it is more than twice
        // the view width off the left edge.
        for (; x2 > -2 * view.getWidth(); x2 -= 16) {
            FreeCollageTest.touch(view, android.view.MotionEvent.ACTION_MOVE, x2, cy);
            FreeCollageTest.render(view);
        }
        FreeCollageTest.touch(view, android.view.MotionEvent.ACTION_UP, x2, cy);
        // Despite the pointer ending far off screen, index 4 must remain positive and index 16
        // must stay more than one view width right of the pointer.
        assertTrue(sticker.mappedCorners[4] > 0 && sticker.mappedCorners[16] > x2 + view.getWidth());

        // A rebuild on a canvas of another ratio keeps it at the same place relative to the canvas.
        float relX = sticker.translateX / sticker.boundsWidth, relY = sticker.translateY / sticker.boundsHeight;
        // A ratio of 0.5 changes the canvas shape so the rebuild must rescale the sticker's
        // bounds.
        CollageSettings.getInstance().setRatio(0.5f);
        activity.refreshCollage(false, false);
        GridCollageTest.awaitCollage(activity);
        assertTrue(view.getItems().contains(sticker));
        // After the rebuild the sticker's bounds height must match the PhotoView's new layout
        // height, and its translation must keep the same fraction of the bounds.
        assertEquals(view.getLayoutParams().height, sticker.boundsHeight, 0.5f);
        assertEquals(relX, sticker.translateX / sticker.boundsWidth, 0.01f);
        assertEquals(relY, sticker.translateY / sticker.boundsHeight, 0.01f);
    }

    @Test
    public void theShadowPanelOpensOnTheTextsOffset() throws Exception {
        CollageActivity activity = typedText();
        TextSticker sticker = (TextSticker) activity.getPhotoView().getSelectedItem();
        activity.findViewById(R.id.textShadow).performClick();
        idle();
        activity.findViewById(10000 + 2).performClick();
        ((SeekBar) activity.findViewById(R.id.shadow_space_seek_bar)).setProgress(150);
        // Slider progress 150 is expected to give a horizontal shadow offset of 5.
        assertEquals(5f, sticker.getShadowDx(), 0.01f);

        activity.findViewById(R.id.textBorder).performClick();
        idle();
        activity.findViewById(R.id.textShadow).performClick();
        idle();
        // Leaving for the border tab and returning recreates the shadow panel, which must restore
        // progress 150 from the sticker's offset instead of a default.
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.shadow_space_seek_bar)).getProgress());
    }

    @Test
    public void theSizeSliderResizesTheSelectedTextWhenAPhotoComesFirst() throws Exception {
        CollageActivity activity = typedText();
        TextSticker sticker = (TextSticker) activity.getPhotoView().getSelectedItem();
        // Item 0 is the photo, so the slider cannot simply resize the first item and must act on
        // the selected text.
        assertFalse(activity.getPhotoView().getItems().get(0) instanceof TextSticker);
        // The size panel is shown directly under tag "fishingx6" without the toolbar button.
        activity.showFragment(R.id.fragment_popup, new TextSizeFragment(), "fishingx6");
        idle();
        ((SeekBar) activity.findViewById(R.id.size_seek_bar)).setProgress(50);
        // Progress 50 is expected to set the text size to 30.
        assertEquals(30f, sticker.getTextSize(), 0.01f);
    }
}
