/*
 * Runs a blur in the background and hands the resulting bitmap to a listener. startBlur creates
 * and starts a BlurTask only when there is no task or the last one has finished, so calls made
 * while a task is pending or running are dropped. cancel stops the current task and forgets it.
 * The task blurs the given bitmap, or, when that bitmap is null or recycled, the image loaded from
 * the path. onPostExecute shows a toast for a null result and then passes the result, even when it
 * is null, to the listener.
 */
package unnamed;

import android.graphics.Bitmap;

import com.fendaro.base.common.AppGlobals;
import com.fendaro.base.common.BackgroundTask;
import com.fendaro.base.common.ToastHelper;

public class BlurRunner {

    public interface OnBlurListener {

        public void onBlurred(Bitmap result);
    }

    private BlurTask task;

    public void cancel() {

        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public void startBlur(String path, Bitmap bitmap, int radius, OnBlurListener listener) {

        // A call made while a task is still pending or running does nothing, and its listener is
        // never called.
        if (task == null || task.getStatus() == BackgroundTask.Status.FINISHED) {
            task = new BlurTask(path, bitmap, radius, listener);
            task.execute();
        }

    }

    private class BlurTask extends BackgroundTask<Void, Void, Bitmap> {

        private final String inputPath;

        private final int radius;

        private final Bitmap sourceBitmap;

        private OnBlurListener listener;

        public BlurTask(String inputPath, Bitmap sourceBitmap, int radius, OnBlurListener listener) {

            this.inputPath = inputPath;
            this.radius = radius;
            this.listener = listener;
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        protected Bitmap doInBackground(
                Void... args) {

            // Stays null when loading gives no bitmap or memory runs out, and onPostExecute
            // reports both cases with the same out-of-memory toast.
            Bitmap blurredBitmap = null;
            try {
                BoxBlurFilter filter = new BoxBlurFilter();
                filter.setRadius(radius);
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    // Only the text after the last dot is kept, and it appears in the tracking
                    // string that blur sends.
                    filter.setExtension(inputPath);
                    Bitmap decoded = ScaledImageLoader.load(inputPath, 480, 480, Bitmap.Config.ARGB_8888);
                    blurredBitmap = decoded == null ? null : filter.blur(decoded);
                } else {
                    blurredBitmap = filter.blur(sourceBitmap);
                }
            } catch (OutOfMemoryError e) {
                // a null result is reported below
            }
            return blurredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (result == null) {
                ToastHelper.show(AppGlobals.getContext(), "Do blur out of memory");
            }

            if (listener != null) {
                listener.onBlurred(result);
            }
        }
    }
}
