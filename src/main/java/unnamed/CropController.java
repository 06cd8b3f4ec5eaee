/*
 * Runs one crop session for a PhotoCropView: it takes a bitmap, builds a CropOverlay whose
 * starting rectangle is centered in the image and sized from the aspect settings, and later cuts
 * the selected region out as a new bitmap. setBitmap starts a background thread that blocks on a
 * latch until a main-thread step has synced and centered the view. That thread then runs
 * updateTask, which posts overlay creation back through the handler. The running flag rejects
 * further setBitmap calls until GuardedTask clears it on the handler after the job. cropBitmap
 * reads the overlay's current rectangle and then clears the view's overlays.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.fendaro.image.ImageTracker;
import com.fendaro.image.view.PhotoCropView;

import java.util.concurrent.CountDownLatch;

public class CropController {
    private final String tag = "fishing";
    private Context context;
    private PhotoCropView cropView;

    /**
     * Created with no Looper, so it binds to the constructing thread's Looper; every post here
     * (view updates, clearing running) runs on that thread.
     */
    private Handler handler = new Handler();
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    /**
     * Set by setBitmap and reset only by GuardedTask's posted runnable, which runs even when the
     * background job throws.
     */
    private boolean running = false;

    /**
     * freeAspect, aspectRatio, lockAspect and fixedRatio are read only inside updateTask;
     * aspectRatio there is a float width/height ratio.
     */
    private boolean freeAspect = false;
    private float aspectRatio;
    private boolean lockAspect = false;
    private boolean fixedRatio = false;
    private boolean circular = false;

    /**
     * Last computed starting rectangle in bitmap pixel coordinates, overwritten by both
     * updateCropArea and updateTask.
     */
    private Rect cropRect;
    /**
     * Filled by updateTask once the view holds exactly one overlay; updateCropArea and applyCrop
     * do nothing useful while it is null.
     */
    public CropOverlay cropOverlay;

    public boolean enabled;
    /**
     * Once true, applyCrop returns its input unchanged, so a controller crops at most once.
     */
    public boolean applied;
    public boolean unused;

    /**
     * The context must be an Activity, because syncWithView casts it to check isFinishing.
     */
    public CropController(Context context, PhotoCropView view) {
        this.context = context;
        cropView = view;
        cropView.setController(this);
    }

    public void setCircular(boolean isCircle){
        circular = isCircle;
    }

    /**
     * Null input and calls made while a previous sync is still running are ignored; otherwise the
     * bitmap is stored before the sync starts.
     */
    public void setBitmap(Bitmap b) {
        ImageTracker.getInstance().track("37");
        if(running || b == null){
            return;
        }else{
            running = true;
        }
        bitmap = b;
        syncWithView();
    }

    /**
     * Nothing is scheduled when the Activity is finishing.
     */
    private void syncWithView() {
        if(!((Activity) context).isFinishing()) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The latch holds the background thread until the posted step has run on the
                    // handler thread, so updateTask reads the image matrix only after the view has
                    // the bitmap and has been centered.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final Bitmap b = bitmap;
                    handler.post(new Runnable() {
                        public void run() {
                            if (b != bitmap && b != null) {
                                cropView.setBitmap(b, true);
                                bitmap.recycle();
                                bitmap = b;
                            }
                            // Centers only while the view is unzoomed, at scale exactly 1.
                            if (cropView.getScale() == 1F) {
                                cropView.center(true, true);
                            }
                            latch.countDown();
                        }
                    });

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // Interruption is rethrown unchecked; GuardedTask's finally still posts
                        // the reset of running.
                        throw new RuntimeException(e);
                    }
                    // Runs on this background thread; the overlay work itself is posted back to
                    // the handler inside updateTask.
                    updateTask.run();
                }
            }, handler);
        }
    }

    /**
     * Rebuilds the existing overlay for a new aspect pair and needs a live overlay and an
     * unrecycled bitmap. Example, 1000x600 image at 16:9: x is the long side, so cropHeight =
     * 9*1000/16 = 562 (integer division), which fits, so cropWidth = 1000, x = 0 and y =
     * (600-562)/2 = 19. At 3:4, cropWidth = 3*600/4 = 450 and cropHeight = 600. Equal parts such
     * as 1:1 take the long-side-y branch.
     */
    public void updateCropArea(final int aspectX, final int aspectY) {
        ImageTracker.getInstance().track("26");
        if (cropOverlay == null || bitmap == null || bitmap.isRecycled())
            return;

        this.aspectX = aspectX;
        this.aspectY = aspectY;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        // Initialize the crop rectangle to fit within the image dimension
        int cropWidth = Math.min(width, height);
        int cropHeight = cropWidth;

        // Initialize cropping rectangle to be at most as big as the available image area
        if (this.aspectX != 0 && this.aspectY != 0) {
            if (this.aspectX > this.aspectY) {
                // long side is x
                cropHeight = this.aspectY * width / this.aspectX;
                if (cropHeight > height) {
                    cropHeight = height;
                    cropWidth = this.aspectX * height / this.aspectY;
                } else {
                    cropWidth = width;
                }
            } else {
                // long side is y
                cropWidth = this.aspectX * height / this.aspectY;
                if (cropWidth > width) {
                    cropWidth = width;
                    cropHeight = this.aspectY * width / this.aspectX;
                } else {
                    cropHeight = height;
                }
            }
        }

        // Without an aspect ratio, use a square of 4/5 of the short side
        if (this.aspectX == 0 && this.aspectY == 0) {
            // Example on 1000x600: side 600*4/5 = 480, which is then centered at x = 260 and y =
            // 60.
            cropWidth = cropHeight * 4 / 5;
            cropHeight = cropWidth;
        }
        // The pair -1,-1 passes the nonzero check above first, and this step then overrides that
        // result with the whole image; keepAspect is still passed as true.
        if (this.aspectX == -1 && this.aspectY == -1) {
            cropHeight = height;
            cropWidth = width;
        }

        // Center the cropping rectangle within the image dimensions
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        this.cropRect = new Rect((int) cropRect.left, (int) cropRect.top,
                (int) cropRect.right, (int) cropRect.bottom);

        // The matrix is read before cropView.setBitmap, and init copies it, so the overlay maps
        // through the matrix as it was at this point.
        Matrix imageMatrix = cropView.getImageMatrix();
        //Make the bitmap aligned properly with the view
        cropView.setBitmap(bitmap, true);
        //Update the crop overlay to have a similar draw patter with the view
        cropOverlay.init(
                imageMatrix,
                imageRect,
                cropRect,
                circular,
                (this.aspectX != 0 && this.aspectY != 0));
        cropView.invalidate();
        cropOverlay.updateDisplayRect();
        // Visible switches draw from a plain outline to the shaded mask with handles.
        cropOverlay.setVisible(true);
    }


    /**
     * Computes the starting rectangle the way updateCropArea does, adds a fixedRatio mode driven
     * by the float aspectRatio, and attaches a new CropOverlay to the view on each run.
     * imageMatrix is kept in a field so the posted step uses the matrix read in run.
     */
    Runnable updateTask = new Runnable() {
        Matrix imageMatrix;
        float scale = 1;

        private void updateCropOverlay() {
            CropOverlay cropOverlay = new CropOverlay(cropView);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            // Initialize the crop rectangle to fit within the image dimension
            int cropWidth = Math.min(width, height);
            int cropHeight = cropWidth;

            // Initialize cropping rectangle to be at most as big as the available image area
            if(fixedRatio){
                // Example, 1000x600 with aspectRatio 2.0: here the width drives, giving height
                // 500, which fits, so the rectangle is 1000x500. In the other branch, the width is
                // 600*2 = 1200, which overflows, so it becomes 1000 wide and 500 high.
                if(freeAspect) {
                    cropHeight = (int) (width / aspectRatio);

                    if (cropHeight > height) {
                        cropHeight = height;
                        cropWidth = (int) (height * aspectRatio);
                    } else {
                        cropWidth = width;
                    }

                } else {
                    cropWidth = (int) (height * aspectRatio);

                    if (cropWidth > width) {
                        cropWidth = width;
                        cropHeight = (int) (width / aspectRatio);
                    } else {
                        cropHeight = height;
                    }
                }
            } else {
                if (aspectX != 0 && aspectY != 0) {
                    if (aspectX > aspectY) {
                        // long side is x
                        cropHeight = aspectY * width / aspectX;
                        if (cropHeight > height) {
                            cropHeight = height;
                            cropWidth = aspectX * height / aspectY;
                        } else {
                            cropWidth = width;
                        }
                    } else {
                        // long side is y
                        cropWidth = aspectX * height / aspectY;
                        if (cropWidth > width) {
                            cropWidth = width;
                            cropHeight = aspectY * width / aspectX;
                        } else {
                            cropHeight = height;
                        }
                    }
                }

                // Without an aspect ratio, use a square of 4/5 of the short side
                if (aspectX == 0 && aspectY == 0) {
                    cropWidth = cropHeight * 4 / 5;
                    cropHeight = cropWidth;
                }
            }

            // Center the cropping rectangle within the image dimensions
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            CropController.this.cropRect = new Rect((int)cropRect.left, (int)cropRect.top,
                    (int)cropRect.right, (int)cropRect.bottom);

            // In fixedRatio mode keepAspect is the inverse of lockAspect; otherwise it is on only
            // for a nonzero aspect pair, and init forces it on for circles.
            if(fixedRatio){
                cropOverlay.init(
                        imageMatrix,
                        imageRect,
                        cropRect,
                        circular,
                        !lockAspect );
            } else {
                cropOverlay.init(
                        imageMatrix,
                        imageRect,
                        cropRect,
                        circular,
                        (aspectX != 0 && aspectY != 0));
            }
            cropView.addOverlay(cropOverlay);
        }

        // Called from the sync thread; only the matrix read happens here, and overlay creation and
        // invalidation are posted to the handler thread.
        @Override
        public void run() {
            imageMatrix = cropView.getImageMatrix();

            scale = 1F / scale;

            handler.post(new Runnable() {
                public void run() {
                    updateCropOverlay();
                    cropView.invalidate();
                    // Only a single attached overlay is adopted as cropOverlay; with any other
                    // count the field keeps its previous value.
                    if (cropView.overlays.size() == 1) {
                        cropOverlay = cropView.overlays.get(0);
                        cropOverlay.setVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Returns the cropped bitmap, or the input unchanged when there is no overlay or a crop was
     * already applied, and then detaches all overlays from the view.
     */
    public Bitmap cropBitmap(Bitmap bitmap){
        ImageTracker.getInstance().track("25");
        Bitmap croppedBitmap =  applyCrop(bitmap);
        cropView.overlays.clear();
        return croppedBitmap;
    }

    /**
     * Copies the overlay's integer crop rectangle, in bitmap pixels, into a new ARGB_8888 bitmap
     * of the same size. Example: rect (260,60,740,540) gives a 480x480 result. The passed bitmap
     * is recycled, and so is the controller's own bitmap, which is then set to null. Callers must
     * use only the returned bitmap.
     */
    private Bitmap applyCrop(Bitmap bitmap) {
        ImageTracker.getInstance().track("41");
        if(!applied && cropOverlay != null) {
            long start = System.currentTimeMillis();
            applied = true;
            Rect rect = cropOverlay.getCropRect();
            int width = rect.width();
            int height = rect.height();

            if (width > 0 || height > 0) {
                Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(croppedImage);
                Rect dstRect = new Rect(0, 0, width, height);
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setFilterBitmap(true);
                // The source and destination sizes match, so the pixels are copied 1:1 with no
                // scaling.
                canvas.drawBitmap(bitmap, rect, dstRect, null);
                bitmap.recycle();
                long end = System.currentTimeMillis();
                if (this.bitmap != null && !this.bitmap.isRecycled()) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
                System.gc();
                bitmap = croppedImage;
            }
        }
        return bitmap;
    }

    /**
     * Starts a new plain thread per call, wrapped so the running flag is reset afterwards.
     */
    private void runInBackground(final Runnable backgroundJob, Handler handler) {
        new Thread(new GuardedTask(backgroundJob, handler)).start();
    }

    /**
     * Wraps a job so that, however it ends, running is cleared by a post to the handler, which
     * keeps that flag changing on the handler's thread only.
     */
    class GuardedTask implements Runnable {
        private Runnable task;
        private Handler handler;
        public GuardedTask(Runnable runnable, Handler handler){
            this.task = runnable;
            this.handler = handler;
        }

        public void run() {
            try {
                task.run();
            } finally {
                this.handler.post(new Runnable() {
                    public void run() {
                        running = false;
                    }
                });
            }
        }
    }


    /**
     * Only stores the pair; updateTask reads it, while updateCropArea overwrites it with its own
     * arguments.
     */
    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

}
