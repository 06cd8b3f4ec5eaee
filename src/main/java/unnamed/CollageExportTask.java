/*
 * Renders the collage canvas to an image file at an output size held in the mode field, and runs
 * trial renders at a given size. Both methods read the canvas layout params and the
 * CollageSettings singleton. From these they derive an output width, height and scale, configure
 * an ImageCompressor with background, padding and spacing, and start the render on a new thread.
 * Outcomes go back as Message objects: to uiHandler for progress and some errors, and to handler
 * for results and retries. On out-of-memory, execute lowers mode and sends message 1 so the render
 * can run again smaller. Whatever the outcome, photoView.busy is cleared when the thread ends.
 */
package unnamed;

import android.os.Message;
import android.view.ViewGroup;

import com.fendaro.collage.activities.CollageActivity;
import com.fendaro.collage.view.PhotoView;

/**
 * Export task for a CollageActivity; each call to execute or runSizeTest builds its own
 * ImageCompressor and starts its own worker thread.
 */
public class CollageExportTask extends CollageTask {

    /**
     * Source of the canvas layout params, the shape index, the images used by the size test, and
     * saveState.
     */
    private CollageLayoutBase layout;

    /**
     * Stores each argument in the field that execute and runSizeTest read; nothing is rendered
     * until one of those is called.
     */
    public CollageExportTask(CollageActivity activity,
                             PhotoItem[] images,
                             final ProgressHandler ph,
                             PhotoView photoView,
                             CollageLayoutBase layout,
                             DoodleView doodleView) {
        this.activity = activity;
        this.photos = images;
        this.uiHandler = ph;
        this.photoView = photoView;
        this.layout = layout;
        this.doodleView = doodleView;
    }

    @Override
    public void execute() {

        // The canvas layout params give the on-screen size in pixels; the output keeps their
        // proportions and is scaled so one side equals mode.
        ViewGroup.LayoutParams params = layout.canvasLayout.getLayoutParams();
        int width = params.width;
        int height = params.height;

        float f;
        int w, h;

        // Above ratio 1 the height is fixed at mode; for example, mode 1080 on a 1200 by 800
        // canvas gives f = 1.35, w = 1620, h = 1080.
        if (CollageSettings.getInstance().getAspectRatio() > 1.0f) {
            f = (float) mode / height;
            w = (int) (width * f);
            h = mode;

            // For mode 2560 the other side is capped at 4096: a 2000 by 1000 canvas would give w =
            // 5120, so f becomes 2.048 and h = 2048. Because mode itself is rewritten, an
            // out-of-memory retry steps down from 2048 to 1920.
            if (mode == 2560 && w > 4096) {
                f = 4096f / width;
                mode = (int) (height * f);
                h = mode;
                w = 4096;
            }
        } else {
            // At ratio 1 or below the width is fixed at mode; for example, mode 1080 on a 900 by
            // 1200 canvas gives f = 1.2 and h = 1440.
            w = mode;
            f = (float) mode / width;
            h = (int) (height * f);

            if (mode == 2560 && h > 4096) {
                f = 4096f / height;
                mode = (int) (width * f);
                w = mode;
                h = 4096;
            }
        }


        // The progress value rises through 8, 21 and 95 as setup, render start and save complete.
        uiHandler.setProgress(8, 1);

        // The compressor receives the final w and h, so any 4096 cap above is already applied.
        final ImageCompressor compressor = new ImageCompressor(activity, w, h, photos,
                getDeviceClass(), uiHandler, photoView, doodleView);

        compressor.setBackground(CollageSettings.getInstance().isFitMode(),
                CollageSettings.getInstance().getBackgroundColor(), CollageSettings.getInstance().getBackgroundPattern(), null);
        compressor.setScale(f);
        // Storing happens only outside preview mode and when isStored() is true; the cast requires
        // the activity to be a CollageActivity.
        compressor.setStoreResult(!((CollageActivity) activity).isPreviewMode() && isStored());
        // A freeform layout is passed only for layout type 4; other layout types leave the
        // compressor without one.
        if (CollageSettings.getInstance().getLayoutType() == 4)
            compressor.setFreeformLayout(CollageSettings.getInstance().getFreeformLayout());

        // Padding is applied only outside fit mode; in fit mode the compressor gets no padding at
        // all.
        if (!CollageSettings.getInstance().isFitMode())
            compressor.setPadding(CollageSettings.getInstance().getPaddingLeft(), CollageSettings.getInstance().getPaddingTop(),
                    CollageSettings.getInstance().getPaddingRight(), CollageSettings.getInstance().getPaddingBottom());


        float diff;
        // Spacing is measured against the width when the ratio is below 1, and against the height
        // at 1 or above.
        int n = CollageSettings.getInstance().getAspectRatio() < 1.0f ? w : h;

        float offset = CollageSettings.getInstance().getSpacing();

        // Spacing is a percentage of n, plus a fixed extra fraction when the layout has a shape,
        // fit mode is off, and either spacing or corner radius is nonzero. For n = 1080 and
        // spacing 2 this gives 26.775 instead of 21.6. With spacing 0 and a corner radius it still
        // gives 5.175.
        if (layout.shapeIndex != 0 && !CollageSettings.getInstance().isFitMode() && (offset != 0f || CollageSettings.getInstance().getCornerRadius() != 0f)) {
            diff = n * (offset / 100 + 0.0047916663f);
        } else {
            diff = n * (offset / 100);
        }

        // The same value is used for both spacing arguments, together with the scale from above.
        compressor.setSpacing(diff, diff, f);

        uiHandler.setProgress(21, 1);

        // Rendering runs off the calling thread; every result comes back through uiHandler or
        // handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The render returns a status in result[0] and a payload in result[1]. A
                    // status other than "0", "1" or "2" sends no message.
                    String[] result = compressor.render();
                    if (result != null) {
                        if (result[0] != null && result[0].equals("0")) {
                            // savedPath is assigned before the check, so the field holds the
                            // returned value even when it is empty.
                            savedPath = result[1];
                            if (savedPath != null && !savedPath.equals("")) {
                                uiHandler.setProgress(95, 1);
                                // Only a non-empty path is passed to scanFile.
                                scanFile(activity, savedPath);
                            } else {
                                // A success status with a null or empty path is reported to
                                // uiHandler as 2759 with code 144.
                                Message q = Message.obtain();
                                q.what = 2759;
                                q.arg1 = 144;
                                uiHandler.sendMessage(q);
                            }
                        } else if (result[0] != null && result[0].equals("1")) {
                            // Status "1" and status "2" forward result[1] to handler as 1792 and
                            // 1793.
                            Message m = Message.obtain();
                            m.what = 1792;
                            m.obj = result[1];
                            handler.sendMessage(m);
                        } else if (result[0] != null && result[0].equals("2")) {
                            Message m = Message.obtain();
                            m.what = 1793;
                            m.obj = result[1];
                            handler.sendMessage(m);
                        }
                    } else {
                        // A null result array is reported as 2759 with code 145.
                        Message q = Message.obtain();
                        q.what = 2759;
                        q.arg1 = 145;
                        uiHandler.sendMessage(q);
                    }
                } catch (OutOfMemoryError e) {
                    // Each listed size drops to the next smaller one and sends message 1 to retry.
                    // 1660 and 1920 both drop to 1080, and anything above 2048 drops to 2048. A
                    // clamped value between two listed sizes drops as the larger one does; 320 and
                    // below end with error 146.
                    System.gc();
                    System.gc();

                    // retry with the next smaller output size
                    if (mode > 320 && mode <= 480) {
                        mode = 320;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 480 && mode <= 540) {
                        mode = 480;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 540 && mode <= 720) {
                        mode = 540;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 720 && mode <= 1024) {
                        mode = 720;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 1024 && mode <= 1080) {
                        mode = 1024;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 1080 && mode <= 1660) {
                        mode = 1080;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 1660 && mode <= 1920) {
                        mode = 1080;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 1920 && mode <= 2048) {
                        mode = 1920;
                        handler.sendEmptyMessage(1);
                    } else if (mode > 2048) {
                        mode = 2048;
                        handler.sendEmptyMessage(1);
                    } else {
                        uiHandler.showError(146);
                    }
                } catch (Exception e) {
                    // A disk-full failure is recognised only by "No space" in the message and
                    // sends 1794 without a report. Every other exception sends 1792 and goes to
                    // ErrorReporter with tag CP/2.
                    if ((e.getMessage() + "").contains("No space"))
                        handler.sendEmptyMessage(1794);
                    else {
                        handler.sendEmptyMessage(1792);
                        ErrorReporter.report(activity, handler, e, "CP/2");
                    }
                } finally {
                    // Runs on success, error and retry alike, so photoView is never left busy by
                    // this thread.
                    if (photoView != null)
                        photoView.busy = false;
                }
            }
        }).start();
    }

    /**
     * Trial render at size: records testSize, saves the layout state, clears the selection, then
     * forces the aspect ratio from pageIndex before sizing.
     */
    @Override
    public void runSizeTest(final int size) {

        testSize = size;
        postTestProgress(5);
        layout.saveState();
        ((CollageActivity) activity).clearSelection();

        ViewGroup.LayoutParams params = layout.canvasLayout.getLayoutParams();

        // Pages 0 to 5 overwrite the shared aspect ratio with a fixed value. Any other index keeps
        // the current one.
        switch (pageIndex) {
            case 0:
                CollageSettings.getInstance().setAspectRatio(1f);
                break;
            case 1:
                CollageSettings.getInstance().setAspectRatio(3f / 4);
                break;
            case 2:
                CollageSettings.getInstance().setAspectRatio(5f / 7);
                break;
            case 3:
                CollageSettings.getInstance().setAspectRatio(2f / 3);
                break;
            case 4:
                CollageSettings.getInstance().setAspectRatio(3f / 5);
                break;
            case 5:
                CollageSettings.getInstance().setAspectRatio(9f / 16);
                break;
        }

        // Fit mode and padding are read once into finals used for both the compressor setup and
        // the spacing choice.
        final boolean fit = CollageSettings.getInstance().isFitMode();
        final int pl = CollageSettings.getInstance().getPaddingLeft();
        final int pt = CollageSettings.getInstance().getPaddingTop();
        final int pr = CollageSettings.getInstance().getPaddingRight();
        final int pb = CollageSettings.getInstance().getPaddingBottom();

        int w, h;
        float f;

        // No 4096 cap applies here. For example, size 1000 on an 800 by 1000 canvas at ratio 3/4
        // gives f = 1.25, w = 1000, h = 1250.
        if (CollageSettings.getInstance().getAspectRatio() > 1f) {
            f = size / (float)params.height;
            w = (int) (params.width * f);
            h = size;
        } else {
            f = size / (float)params.width;
            w = size;
            h = (int) (params.height * f);
        }

        postTestProgress(8);

        // Device class is fixed at 1, and the images come from layout.images rather than the
        // photos field.
        final ImageCompressor compressor = new ImageCompressor(activity,
                w, h, layout.images, 1,
                uiHandler, photoView, doodleView);

        compressor.setBackground(fit , CollageSettings.getInstance().getBackgroundColor(), CollageSettings.getInstance().getBackgroundPattern(), null);
        compressor.setScale(f);
        if (!fit)
            compressor.setPadding(pl, pt, pr, pb);

        float diff;
        int n = CollageSettings.getInstance().getAspectRatio() < 1f ? w : h;

        float offset = CollageSettings.getInstance().getSpacing();

        // The extra spacing fraction depends on a nonzero left padding outside fit mode; for n =
        // 1000 and spacing 2 this gives 25.75. Otherwise only f is divided by 0.975 (1.25 becomes
        // about 1.282). setScale has already received the undivided f, so this change reaches
        // setSpacing only.
        if (pl != 0 && !fit) {
            diff = n * (offset / 100 + 0.00575f);
        } else {
            diff = n * (offset / 100);
            f /= 0.975f;
        }
        compressor.setSpacing(diff, diff, f);

        postTestProgress(21);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once on the worker thread and attached as obj to every 2760 message.
                boolean isLarge = PrefsStore.isLargeScreen(activity);
                try {
                    // render(true) is called here, unlike the plain render() used by execute.
                    String[] result = compressor.render(true);
                    if (result != null) {
                        // Every 2760 message carries the tested size in arg1. arg2 is 1 only for a
                        // non-empty result path, and 0 for status "1", status "2" or a thrown
                        // failure.
                        if (result[0] != null && result[0].equals("0")) {
                            testPath = result[1];
                            if (testPath != null && !testPath.equals("")) {
                                postTestProgress(95);
                                Message m = Message.obtain();
                                m.what = 2760;
                                m.arg1 = size;
                                m.arg2 = 1;
                                m.obj = isLarge;
                                handler.sendMessage(m);
                            } else {
                                // errorCode keeps the last failure code (147 empty path, 148 null
                                // result) as well as sending it to uiHandler.
                                errorCode = 147;
                                Message q = Message.obtain();
                                q.what = 2759;
                                q.arg1 = errorCode;
                                uiHandler.sendMessage(q);
                            }
                        } else if (result[0] != null && result[0].equals("1")) {
                            Message m = Message.obtain();
                            m.what = 2760;
                            m.arg1 = size;
                            m.arg2 = 0;
                            m.obj = isLarge;
                            handler.sendMessage(m);
                        } else if (result[0] != null && result[0].equals("2")) {
                            Message m = Message.obtain();
                            m.what = 2760;
                            m.arg1 = size;
                            m.arg2 = 0;
                            m.obj = isLarge;
                            handler.sendMessage(m);
                        }
                    } else {
                        errorCode = 148;
                        Message q = Message.obtain();
                        q.what = 2759;
                        q.arg1 = errorCode;
                        uiHandler.sendMessage(q);
                    }
                } catch (OutOfMemoryError | Exception e) {
                    // Out of memory, or any other failure of the render, is reported like render
                    // codes "1" and "2", with arg2 = 0. No smaller size is tried here.
                    System.gc();
                    System.gc();

                    Message m = Message.obtain();
                    m.what = 2760;
                    m.arg1 = size;
                    m.arg2 = 0;
                    m.obj = isLarge;
                    handler.sendMessage(m);
                } finally {
                    // Clears busy on every outcome of the trial render.
                    if (photoView != null) photoView.busy = false;
                }
            }
        }).start();
    }
}
