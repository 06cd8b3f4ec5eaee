/*
 * Declares the listener through which a crop screen hands its host a finished or saved result, an
 * error, or notice that the image loaded.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fendaro.image.data.FilterSetData;

/**
 * Callbacks of the photo edit screens to their host.
 */
public class ImageEditCallbacks {

    public interface OnImageEditCropListener {
        void onCropFinished(int code, String path, FilterOptionsHolder.AdjustParams params, FilterSetData filterSet, int quality);

        /**
         * Unlike onCropFinished, passes the edited image as a Uri, alongside the original path and
         * a compression format.
         */
        void onCropSaved(Uri edited, String originalPath, FilterOptionsHolder.AdjustParams params, FilterSetData filterSet, int quality, Bitmap.CompressFormat format);

        void onCropError(Throwable t, String message);

        void onImageLoaded();
    }
}
