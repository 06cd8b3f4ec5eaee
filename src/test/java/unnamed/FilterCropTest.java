/*
 * Exercises the per-photo filter, adjust and crop panels of a collage under Robolectric with
 * native graphics. Tests write small JPEGs into the cache directory, start CollageActivity with
 * their paths and a mode, and wait until the collage is built before calling openPhotoEditor.
 * Panels are found by the FilterProcessFragment tag or CollageActivity.TAG_CROP, sliders are
 * driven through the listener their shadow exposes, and background work is awaited by polling
 * while the main looper idles. FilterState is a process-wide singleton that keeps adjust values
 * between edits, so assertions read it as well as the photo items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fendaro.base.hlistview.HListView;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.image.view.PhotoCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Filter, adjust and crop on one photo of a grid collage, as the grid edit panel opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterCropTest {

    @Test
    public void presetAndAdjustSliderReachThePhotoAndItsCell() throws Exception {
        // Mode 0 with a landscape photo at index 0 and a portrait one at index 1.
        final CollageActivity activity = startCollage(0, photo("a.jpg", 400, 300), photo("b.jpg", 300, 400));

        // Photo 1 with the last argument false opens the filter list; the adjust steps pass true,
        // and the crop tests pass 1 as the second argument.
        activity.openPhotoEditor(1, 0, 0, false);
        idle();
        View bar = panel(activity).getView().findViewWithTag("fXkTIf3BjY");
        // The bar's filter_list container holds the horizontal list as its first child.
        HListView list = (HListView) ((ViewGroup) bar.findViewById(R.id.filter_list)).getChildAt(0);
        assertEquals(FilterPresets.PRESETS.length, list.getCount());
        // The fourth entry, index 3, is expected to set filter id 34240 on photo 1 only, leaving
        // photo 0 with no filter set.
        list.getItemView(3).performClick();
        idle();

        PhotoItem edited = activity.photos[1];
        assertEquals(34240, edited.filterSet.getCurrentFilter().getFilterId());
        assertNull(activity.photos[0].filterSet);
        assertTrue(FilterState.getInstance().hasChanges());
        // Rendering the filter is the GPU step (OpenGL ES 2.0), which only a device runs: the host
        // reports it and the cell keeps the photo itself.
        assertEquals(activity.getString(R.string.filter_failed), ShadowToast.getTextOfLatestToast());
        assertNull(edited.getCustomName());
        // The edit starts a collage rebuild, which must settle before the editor is opened again.
        waitForCollage(activity);

        activity.openPhotoEditor(1, 0, 0, true);
        idle();
        ViewGroup adjust = (ViewGroup) panel(activity).getView().findViewWithTag("hzZLNF8H5h");
        SeekBar slider = (SeekBar) adjust.getChildAt(0);
        // The slider starts at 150, the brightness that untouched photo 0 still holds at the end.
        assertEquals(150, slider.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        // Both listener calls are made as a user drag would: the progress change, then the
        // release.
        drag.onProgressChanged(slider, 240, true);
        drag.onStopTrackingTouch(slider);
        idle();

        assertEquals(240, activity.photos[1].adjustParams.brightness);
        // The new brightness is kept in the FilterState singleton as well as on the photo, which
        // is what the next test's panel starts from.
        assertEquals(240, FilterState.getInstance().getParams().brightness);
        // The photo keeps the filter chosen before.
        assertEquals(34240, activity.photos[1].filterSet.getCurrentFilter().getFilterId());
        assertEquals(150, activity.photos[0].adjustParams.brightness);
    }

    @Test
    public void bottomMenuAdjustStartsFromTheKeptValues() throws Exception {
        // A device with OpenGL ES 2.0: the single photo's bottom menu offers filter and adjust.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower,
        // so 0x20000 is version 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        // Set before the activity starts; the last three values are expected back unchanged as
        // contrast, saturation and hue once only brightness is dragged.
        FilterState.getInstance().setParams(new FilterOptionsHolder.AdjustParams(150, 130, 60, 200));
        final CollageActivity activity = startCollage(5, photo("a.jpg", 400, 300));
        // Mode 5 with one photo still reports multi mode.
        assertTrue(activity.isMultiMode());

        activity.findViewById(R.id.btn_filter_adjust).performClick();
        idle();
        ViewGroup adjust = (ViewGroup) panel(activity).getView().findViewWithTag("hzZLNF8H5h");
        SeekBar slider = (SeekBar) adjust.getChildAt(0);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onProgressChanged(slider, 200, true);
        drag.onStopTrackingTouch(slider);
        idle();

        // The panel started from the kept contrast, saturation and warmth, each under its own key.
        FilterOptionsHolder.AdjustParams kept = activity.photos[0].adjustParams;
        assertEquals(200, kept.brightness);
        assertEquals(130, kept.contrast);
        assertEquals(60, kept.saturation);
        assertEquals(200, kept.hue);
    }

    @Test
    public void adjustPanelIsReportedAndKeepsThePhotoValuesWhenRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        intent.putExtra(CollageActivity.EXTRA_PHOTOS, new String[]{photo("a.jpg", 400, 300), photo("b.jpg", 300, 400)});
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        waitForCollage(controller.get());
        // Written straight onto photo 0, so the panel must take its values from the photo rather
        // than the slider default of 150.
        controller.get().photos[0].adjustParams = new FilterOptionsHolder.AdjustParams(220, 100, 100, 180);
        controller.get().openPhotoEditor(0, 0, 0, true);
        idle();
        assertTrue(((FilterProcessFragment) panel(controller.get())).isAdjustShown());

        // recreate builds a new activity instance, so controller.get() is called again afterwards
        // instead of reusing the old reference.
        controller.recreate();
        idle();
        ViewGroup adjust = (ViewGroup) panel(controller.get()).getView().findViewWithTag("hzZLNF8H5h");
        assertEquals(220, ((SeekBar) adjust.getChildAt(0)).getProgress());
    }

    @Test
    public void squareCropReplacesThePhotoInTheCollage() throws Exception {
        final CollageActivity activity = startCollage(0, photo("a.jpg", 400, 300), photo("b.jpg", 300, 400));
        // The key is the photo's file path, read with decodeFile below; a crop writes a new file
        // and the key changes.
        final String before = activity.photos[0].key;

        activity.openPhotoEditor(0, 1, 0, false);
        final Fragment[] crop = new Fragment[1];
        // The crop screen is ready once its fragment has a view and the crop view holds exactly
        // one overlay.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                crop[0] = activity.getSupportFragmentManager().findFragmentByTag(CollageActivity.TAG_CROP);
                return crop[0] != null && crop[0].getView() != null
                        && ((PhotoCropView) crop[0].getView().findViewById(R.id.shamble_imageCropPhoto)).overlays.size() == 1;
            }
        });
        // The 1:1 ratio followed by done starts the crop, which completes off the main thread, so
        // the key change is polled.
        crop[0].getView().findViewById(R.id.shamble_crop_layout_1to1).performClick();
        crop[0].getView().findViewById(R.id.shamble_crop_done).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(activity.photos[0].key);
            }
        });

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(activity.photos[0].key, bounds);
        // A square crop of the 400 x 300 photo keeps the shorter side, giving 300 x 300.
        assertEquals(300, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
        assertNotEquals(before, activity.photos[0].key);
        waitForCollage(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CollageActivity.TAG_CROP));
        // The view with id 1 is the first cell, the one showing photo 0, and its source bitmap
        // must be square too.
        ShapeImageView cell = (ShapeImageView) activity.collageLayout.mergerLayout.findViewById(1);
        assertNotNull(cell.sourceBitmap);
        assertEquals(cell.sourceBitmap.getWidth(), cell.sourceBitmap.getHeight());
    }

    @Test
    public void unreadablePhotoClosesTheCropScreen() throws Exception {
        final CollageActivity activity = startCollage(0, photo("a.jpg", 400, 300), photo("b.jpg", 300, 400));
        String kept = activity.photos[1].key;
        // Deleting photo 1's file makes it unreadable, so the crop screen closes with the
        // crop_failed toast and the key stays as it was.
        assertTrue(new File(kept).delete());

        activity.openPhotoEditor(1, 1, 0, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.crop_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CollageActivity.TAG_CROP));
        assertEquals(kept, activity.photos[1].key);
    }

    private static Fragment panel(CollageActivity activity) {
        // Null while no filter panel is open.
        return activity.getSupportFragmentManager().findFragmentByTag(FilterProcessFragment.TAG);
    }

    /** A JPEG of a red and blue halves. */
    private static String photo(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // The rectangle covers the left half, for 400 x 300 the columns 0 to 200, in blue; the
        // right half stays red.
        canvas.drawRect(0, 0, w / 2, h, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static CollageActivity startCollage(int mode, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        intent.putExtra(CollageActivity.EXTRA_PHOTOS, paths);
        intent.putExtra(CollageActivity.EXTRA_MODE, mode);
        // setup runs the activity through create, start and resume before the collage build is
        // awaited.
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        waitForCollage(activity);
        return activity;
    }

    private static void waitForCollage(final CollageActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Built means not busy, with a layout, its merger layout and a cell view with id 1
                // all present.
                return !activity.busy && activity.collageLayout != null && activity.collageLayout.mergerLayout != null
                        && activity.collageLayout.mergerLayout.findViewById(1) != null;
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds of idle, check and 20 ms sleep, about 10 seconds, before failing; idling
     * first lets results posted from worker threads be seen.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
